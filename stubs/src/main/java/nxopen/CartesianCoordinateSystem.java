// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A coordinate system: origin and axes (matrix rows X, Y, Z). */
public class CartesianCoordinateSystem extends NXObject {
    private static final long serialVersionUID = 1L;

    Point3d origin;
    Matrix3x3 axes;

    CartesianCoordinateSystem() {
    }

    @Override
    public String toString() {
        return "Csys(" + Listing.frame(origin, axes) + ")";
    }
}
