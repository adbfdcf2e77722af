// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.geometricutilities;

import nxopen.Body;
import nxopen.TaggedObject;

/** A builder's boolean: its type and target bodies. */
public class BooleanOperation extends TaggedObject {
    private static final long serialVersionUID = 1L;

    public void setType(BooleanType type) {
        record("type", type);
    }

    public void setTargetBodies(Body[] bodies) {
        record("targets", bodies == null ? null : bodies.clone());
    }

    public enum BooleanType {
        CREATE,
        UNITE,
        SUBTRACT,
        INTERSECT
    }
}
