// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

/** A pattern: one contained instance feature per copy. */
public class PatternFeature extends Feature {
    private static final long serialVersionUID = 1L;

    PatternFeature() {
    }

    final List<Feature> instances = new ArrayList<>();

    public Feature[] getImmediateContainedFeatures() {
        return instances.toArray(new Feature[0]);
    }

    public Feature[] getAllContainedFeatures() {
        return instances.toArray(new Feature[0]);
    }
}
