// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

public class Plane extends NXObject {
    private static final long serialVersionUID = 1L;

    Point3d origin;
    Vector3d normal;

    Plane() {
    }

    @Override
    public String toString() {
        return "Plane(origin=" + origin + ", normal=" + normal + ")";
    }
}
