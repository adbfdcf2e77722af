// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

/** Selects the seed edges and the edges that continue them tangentially. */
public class EdgeMultipleSeedTangentRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    EdgeMultipleSeedTangentRule(Edge[] seedEdges, double angleTolerance, boolean hasSameConvexity) {
        super("edges", seedEdges);
        record("angleTolerance", angleTolerance);
        record("sameConvexity", hasSameConvexity);
    }

    @Override
    void collect(List<Object> out) {
        List<Object> seeds = new ArrayList<>();
        super.collect(seeds);
        out.addAll(Topology.edgeChain(seeds, (Double) recorded("angleTolerance")));
    }
}
