// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Selects the given edges. */
public class EdgeDumbRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    EdgeDumbRule(Edge[] edges) {
        super("edges", edges);
    }
}
