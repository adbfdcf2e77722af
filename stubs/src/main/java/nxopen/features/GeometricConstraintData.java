// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Point;
import nxopen.TaggedObject;

/** One fit point of a sketch spline. */
public class GeometricConstraintData extends TaggedObject {
    private static final long serialVersionUID = 1L;

    GeometricConstraintData() {
    }

    public void setPoint(Point point) {
        record("point", point);
    }
}
