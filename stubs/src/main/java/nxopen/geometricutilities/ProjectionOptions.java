// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.geometricutilities;

import nxopen.Direction;
import nxopen.TaggedObject;

public class ProjectionOptions extends TaggedObject {
    private static final long serialVersionUID = 1L;

    public void setProjectDirectionMethod(DirectionType type) {
        record("method", type);
    }

    public void setProjectVector(Direction direction) {
        record("vector", direction);
    }

    public enum DirectionType {
        VECTOR
    }
}
