// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A point of the part; sketch is set once it is added to one. */
public class Point extends NXObject {
    private static final long serialVersionUID = 1L;

    Point3d at;
    Sketch sketch;

    Point() {
    }

    @Override
    public String toString() {
        return "Point" + at;
    }
}
