// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A frame: origin and axes (matrix rows X, Y, Z). */
public class Xform extends NXObject {
    private static final long serialVersionUID = 1L;

    Point3d origin;
    Matrix3x3 axes;

    Xform() {
    }

    @Override
    public String toString() {
        return "Xform(" + Listing.frame(origin, axes) + ")";
    }
}
