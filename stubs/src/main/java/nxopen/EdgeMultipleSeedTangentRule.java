// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Selects the seed edges (tangent chains are not followed by the stand-in). */
public class EdgeMultipleSeedTangentRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    EdgeMultipleSeedTangentRule(Edge[] seedEdges, double angleTolerance, boolean hasSameConvexity) {
        super("edges", seedEdges);
        record("angleTolerance", angleTolerance);
        record("sameConvexity", hasSameConvexity);
    }
}
