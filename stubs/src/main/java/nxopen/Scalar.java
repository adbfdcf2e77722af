// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A scalar made from an expression. */
public class Scalar extends NXObject {
    private static final long serialVersionUID = 1L;

    Scalar() {
    }

    double value() {
        Expression e = (Expression) recorded("expression");
        return e == null || e.rhs == null ? Double.NaN : Geom.number(e.rhs);
    }

    @Override
    public String toString() {
        return String.valueOf(recorded("expression"));
    }

    public enum DimensionalityType {
        NONE
    }
}
