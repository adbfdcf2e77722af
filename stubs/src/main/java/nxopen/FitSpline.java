// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's spline: the piecewise linear curve through its fit points, i.e. an order 2
 * B-spline whose poles are the fit points.
 */
final class FitSpline extends Curve implements Spline {
    private static final long serialVersionUID = 1L;

    final List<Point3d> fitPoints = new ArrayList<>();

    @Override
    public String journalIdentifier() {
        return journalId();
    }

    @Override
    public Point3d[] get3DPoles() {
        List<Point3d> poles = new ArrayList<>();
        for (Point3d p : fitPoints) {
            poles.add(Geom.copy(p));
        }
        return poles.toArray(new Point3d[0]);
    }

    /** Clamped knots 0, 0, 1, ..., n-2, n-1, n-1 for n poles. */
    @Override
    public double[] getKnots() {
        int n = fitPoints.size();
        if (n == 0) {
            return new double[0];
        }
        double[] knots = new double[n + 2];
        for (int i = 0; i < knots.length; i++) {
            knots[i] = Math.min(Math.max(i - 1, 0), n - 1);
        }
        return knots;
    }

    /** x, y, z and weight 1 of each pole. */
    @Override
    public double[] getPoles() {
        double[] poles = new double[fitPoints.size() * 4];
        for (int i = 0; i < fitPoints.size(); i++) {
            Point3d p = fitPoints.get(i);
            poles[4 * i] = p.x;
            poles[4 * i + 1] = p.y;
            poles[4 * i + 2] = p.z;
            poles[4 * i + 3] = 1;
        }
        return poles;
    }

    @Override
    public int order() {
        return 2;
    }

    private int segment(double t) {
        int last = fitPoints.size() - 2;
        return Math.max(0, Math.min(last, (int) Math.floor(t * (last + 1))));
    }

    @Override
    Point3d pointAt(double t) {
        if (fitPoints.size() < 2) {
            return fitPoints.isEmpty() ? new Point3d(0, 0, 0) : Geom.copy(fitPoints.get(0));
        }
        int i = segment(t);
        double local = t * (fitPoints.size() - 1) - i;
        Point3d a = fitPoints.get(i);
        return Geom.plus(a, Geom.scale(Geom.minus(fitPoints.get(i + 1), a), local));
    }

    @Override
    Vector3d tangentAt(double t) {
        if (fitPoints.size() < 2) {
            return new Vector3d(0, 0, 0);
        }
        int i = segment(t);
        return Geom.minus(fitPoints.get(i + 1), fitPoints.get(i));
    }

    @Override
    public String toString() {
        return "Spline(fitPoints=" + fitPoints + ")";
    }
}
