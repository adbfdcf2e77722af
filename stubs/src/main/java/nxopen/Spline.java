// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A spline curve (an interface, so that an Edge can be tested against it). */
public interface Spline {
    String journalIdentifier();

    Point3d[] get3DPoles();

    double[] getKnots();

    double[] getPoles();

    int order();
}
