// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Body;
import nxopen.Edge;
import nxopen.Face;

/** A feature that makes or changes a body. */
public class BodyFeature extends Feature {
    private static final long serialVersionUID = 1L;

    BodyFeature() {
    }

    /** The body the feature made or joined. */
    public Body[] getBodies() {
        return Kernel.bodiesOf(this);
    }

    /** The edges this feature created. */
    public Edge[] getEdges() {
        return Kernel.createdEdges(this);
    }

    /** The faces this feature created. */
    public Face[] getFaces() {
        return Kernel.createdFaces(this);
    }
}
