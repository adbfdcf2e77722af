// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** An object of a part (features, bodies, curves, sketches, datums, ...). */
public abstract class NXObject extends TaggedObject {
    private static final long serialVersionUID = 1L;

    protected NXObject() {
    }
}
