// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

public class Line extends Curve {
    private static final long serialVersionUID = 1L;

    Point3d start;
    Point3d end;

    Line() {
    }

    public Point3d startPoint() {
        return Geom.copy(start);
    }

    public Point3d endPoint() {
        return Geom.copy(end);
    }

    @Override
    Point3d pointAt(double t) {
        return Geom.plus(start, Geom.scale(Geom.minus(end, start), t));
    }

    @Override
    Vector3d tangentAt(double t) {
        return Geom.minus(end, start);
    }

    @Override
    public String toString() {
        return "Line(" + start + " -> " + end + ")";
    }
}
