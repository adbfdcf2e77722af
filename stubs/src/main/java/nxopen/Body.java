// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

import nxopen.features.Feature;

/**
 * A solid body: the feature that created it (whose journal identifier it takes), the features
 * that made or changed it, its edges and faces, and its colour.
 */
public class Body extends NXObject {
    private static final long serialVersionUID = 1L;

    Feature creator;
    final List<Feature> features = new ArrayList<>();
    final List<Edge> edges = new ArrayList<>();
    final List<Face> faces = new ArrayList<>();
    NXColor colour;

    Body() {
    }

    public Feature[] getFeatures() {
        return features.toArray(new Feature[0]);
    }

    public Edge[] getEdges() {
        return edges.toArray(new Edge[0]);
    }
}
