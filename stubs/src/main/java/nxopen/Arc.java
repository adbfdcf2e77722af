// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** An arc about its centre in the plane of its matrix's X and Y axes; angles in radians from X. */
public class Arc extends Curve {
    private static final long serialVersionUID = 1L;

    Point3d center;
    NXMatrix matrix;
    double radius;
    double startAngle;
    double endAngle;

    Arc() {
    }

    public double startAngle() {
        return startAngle;
    }

    public double endAngle() {
        return endAngle;
    }

    public double radius() {
        return radius;
    }

    public NXMatrix matrix() {
        return matrix;
    }

    public Point3d centerPoint() {
        return Geom.copy(center);
    }

    private double angle(double t) {
        return startAngle + t * (endAngle - startAngle);
    }

    @Override
    Point3d pointAt(double t) {
        double a = angle(t);
        return Geom.at(center, matrix.element, radius * Math.cos(a), radius * Math.sin(a), 0);
    }

    @Override
    Vector3d tangentAt(double t) {
        double a = angle(t);
        double sense = endAngle >= startAngle ? 1 : -1;
        Vector3d local = Geom.add(Geom.scale(Geom.row(matrix.element, 0), -Math.sin(a)),
                Geom.scale(Geom.row(matrix.element, 1), Math.cos(a)));
        return Geom.scale(local, sense);
    }

    @Override
    public String toString() {
        return "Arc(centre=" + center + ", radius=" + Listing.num(radius) + ", start=" + Listing.num(startAngle)
                + ", end=" + Listing.num(endAngle) + ", matrix=" + matrix + ")";
    }
}
