// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A direction: a vector at an origin (record: the datum axis, sketch or face it follows). */
public class Direction extends NXObject {
    private static final long serialVersionUID = 1L;

    Point3d origin;
    Vector3d vector;

    Direction() {
    }

    public void reverseDirection() {
        vector = Geom.scale(vector, -1);
        record("reversed", !Boolean.TRUE.equals(recorded("reversed")));
    }

    @Override
    public String toString() {
        return "Direction(" + origin + " -> " + vector + ")";
    }
}
