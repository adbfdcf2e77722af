// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Selects the given bodies. */
public class BodyDumbRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    BodyDumbRule(Body[] bodies, boolean includeSheetBodies) {
        super("bodies", bodies);
        record("includeSheetBodies", includeSheetBodies);
    }
}
