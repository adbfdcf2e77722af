// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Small vector helpers for the stand-in's own geometry. Matrices hold the X, Y, Z axes as rows. */
final class Geom {
    private Geom() {
    }

    static Point3d copy(Point3d p) {
        return p == null ? null : new Point3d(p.x, p.y, p.z);
    }

    static Matrix3x3 copy(Matrix3x3 m) {
        if (m == null) {
            return null;
        }
        Matrix3x3 c = new Matrix3x3();
        c.xx = m.xx; c.xy = m.xy; c.xz = m.xz;
        c.yx = m.yx; c.yy = m.yy; c.yz = m.yz;
        c.zx = m.zx; c.zy = m.zy; c.zz = m.zz;
        return c;
    }

    static Matrix3x3 identity() {
        return rows(new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1));
    }

    static Matrix3x3 rows(Vector3d x, Vector3d y, Vector3d z) {
        Matrix3x3 m = new Matrix3x3();
        m.xx = x.x; m.xy = x.y; m.xz = x.z;
        m.yx = y.x; m.yy = y.y; m.yz = y.z;
        m.zx = z.x; m.zy = z.y; m.zz = z.z;
        return m;
    }

    /** Row i (0 = X axis, 1 = Y axis, 2 = Z axis). */
    static Vector3d row(Matrix3x3 m, int i) {
        switch (i) {
            case 0: return new Vector3d(m.xx, m.xy, m.xz);
            case 1: return new Vector3d(m.yx, m.yy, m.yz);
            default: return new Vector3d(m.zx, m.zy, m.zz);
        }
    }

    static double dot(Vector3d a, Vector3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    static Vector3d cross(Vector3d a, Vector3d b) {
        return new Vector3d(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    static Vector3d scale(Vector3d v, double s) {
        return new Vector3d(v.x * s, v.y * s, v.z * s);
    }

    static Vector3d add(Vector3d a, Vector3d b) {
        return new Vector3d(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    static Vector3d minus(Point3d a, Point3d b) {
        return new Vector3d(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    static Point3d plus(Point3d p, Vector3d v) {
        return new Point3d(p.x + v.x, p.y + v.y, p.z + v.z);
    }

    static double length(Vector3d v) {
        return Math.sqrt(dot(v, v));
    }

    /** v scaled to length 1; a zero vector stays zero. */
    static Vector3d unit(Vector3d v) {
        double len = length(v);
        return len < 1e-15 ? new Vector3d(0, 0, 0) : scale(v, 1 / len);
    }

    /** Some unit vector perpendicular to n. */
    static Vector3d perpendicular(Vector3d n) {
        Vector3d helper = Math.abs(n.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
        return unit(cross(helper, n));
    }

    /** The point at local (u, v, w) of the frame with origin o and axes as rows of m. */
    static Point3d at(Point3d o, Matrix3x3 m, double u, double v, double w) {
        return plus(o, add(add(scale(row(m, 0), u), scale(row(m, 1), v)), scale(row(m, 2), w)));
    }

    /** Parses an expression's number; NaN when the text is not a plain number. */
    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
