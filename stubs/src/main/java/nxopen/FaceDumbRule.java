// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Selects the given faces. */
public class FaceDumbRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    FaceDumbRule(Face[] faces) {
        super("faces", faces);
    }
}
