// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** A part file of the session. */
public abstract class BasePart extends NXObject {
    private static final long serialVersionUID = 1L;

    BasePart() {
    }

    public abstract String name();
}
