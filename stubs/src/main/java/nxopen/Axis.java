// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** An axis through a point along a direction (both recorded). */
public class Axis extends NXObject {
    private static final long serialVersionUID = 1L;

    Axis() {
    }

    public void evaluate() {
    }

    @Override
    public String toString() {
        return "Axis(point=" + recorded("point") + ", direction=" + recorded("direction") + ")";
    }
}
