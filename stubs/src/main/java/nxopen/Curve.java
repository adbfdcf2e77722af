// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A curve of the part, kept with the data it was created from; sketch is set once added to one. */
public abstract class Curve extends NXObject implements ICurve {
    private static final long serialVersionUID = 1L;

    Curve() {
    }

    Sketch sketch;

    /** The point at parameter t (0 = start, 1 = end). */
    abstract Point3d pointAt(double t);

    /** The direction of travel at parameter t (not normalised). */
    abstract Vector3d tangentAt(double t);
}
