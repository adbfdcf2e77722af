// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/**
 * An ellipse in its matrix's plane: the first radius lies along the matrix X axis turned by the
 * rotation angle; angles in radians.
 */
public class Ellipse extends Curve {
    private static final long serialVersionUID = 1L;

    Point3d center;
    double majorRadius;
    double minorRadius;
    double startAngle;
    double endAngle;
    double rotationAngle;
    NXMatrix matrix;

    Ellipse() {
    }

    public double startAngle() {
        return startAngle;
    }

    public double endAngle() {
        return endAngle;
    }

    public double majorRadius() {
        return majorRadius;
    }

    public double minorRadius() {
        return minorRadius;
    }

    /** The ellipse's own axes: 0 along the first radius, 1 along the second. */
    Vector3d axis(int i) {
        Vector3d x = Geom.row(matrix.element, 0);
        Vector3d y = Geom.row(matrix.element, 1);
        double c = Math.cos(rotationAngle);
        double s = Math.sin(rotationAngle);
        return i == 0 ? Geom.add(Geom.scale(x, c), Geom.scale(y, s)) : Geom.add(Geom.scale(x, -s), Geom.scale(y, c));
    }

    private double angle(double t) {
        return startAngle + t * (endAngle - startAngle);
    }

    @Override
    Point3d pointAt(double t) {
        double a = angle(t);
        return Geom.plus(center, Geom.add(Geom.scale(axis(0), majorRadius * Math.cos(a)),
                Geom.scale(axis(1), minorRadius * Math.sin(a))));
    }

    @Override
    Vector3d tangentAt(double t) {
        double a = angle(t);
        double sense = endAngle >= startAngle ? 1 : -1;
        return Geom.scale(Geom.add(Geom.scale(axis(0), -majorRadius * Math.sin(a)),
                Geom.scale(axis(1), minorRadius * Math.cos(a))), sense);
    }

    @Override
    public String toString() {
        return "Ellipse(centre=" + center + ", radii=" + Listing.num(majorRadius) + "/" + Listing.num(minorRadius)
                + ", start=" + Listing.num(startAngle) + ", end=" + Listing.num(endAngle)
                + ", rotation=" + Listing.num(rotationAngle) + ", matrix=" + matrix + ")";
    }
}
