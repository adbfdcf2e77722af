// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nxopen.Body;
import nxopen.Edge;
import nxopen.NXException;
import nxopen.ScCollector;

/** Blends the edges of its chainsets; the feature joins their bodies. */
public class EdgeBlendBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public EdgeBlendBuilder() {
        super("BLEND");
    }

    public void addChainset(ScCollector edges, String radius) {
        Map<String, Object> chainset = new LinkedHashMap<>();
        chainset.put("edges", edges);
        chainset.put("radius", radius);
        recordAdd("chainsets", chainset);
    }

    public void setTolerance(double tolerance) {
        record("tolerance", tolerance);
    }

    public void setAllInstancesOption(boolean option) {
        record("allInstances", option);
    }

    public void setRemoveSelfIntersection(boolean option) {
        record("removeSelfIntersection", option);
    }

    public void setPatchComplexGeometryAreas(boolean option) {
        record("patchComplexGeometryAreas", option);
    }

    public void setLimitFailingAreas(boolean option) {
        record("limitFailingAreas", option);
    }

    public void setConvexConcaveY(boolean option) {
        record("convexConcaveY", option);
    }

    public void setRollOverSmoothEdge(boolean option) {
        record("rollOverSmoothEdge", option);
    }

    public void setRollOntoEdge(boolean option) {
        record("rollOntoEdge", option);
    }

    public void setMoveSharpEdge(boolean option) {
        record("moveSharpEdge", option);
    }

    public void setTrimmingOption(boolean option) {
        record("trimming", option);
    }

    public void setOverlapOption(Overlap overlap) {
        record("overlap", overlap);
    }

    public void setBlendOrder(OrderOfBlending order) {
        record("order", order);
    }

    public void setSetbackOption(Setback setback) {
        record("setback", setback);
    }

    public void setBlendFaceContinuity(FaceContinuity continuity) {
        record("continuity", continuity);
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        List<Object> edges = new ArrayList<>();
        Object chainsets = recorded("chainsets");
        if (chainsets instanceof List) {
            for (Object chainset : (List<?>) chainsets) {
                collect((ScCollector) ((Map<?, ?>) chainset).get("edges"), Edge.class, edges);
            }
        }
        if (edges.isEmpty()) {
            throw Kernel.failure(Kernel.NO_EDGES, "blend");
        }
        return bodiesOf(edges);
    }

    public enum Overlap {
        ANY_CONVEXITY_ROLL_OVER
    }

    public enum OrderOfBlending {
        CONVEX_FIRST
    }

    public enum Setback {
        SEPARATE_FROM_CORNER
    }

    /**
     * This stub offers only tangent continuity; NX Open's EdgeBlendBuilder.FaceContinuity also has
     * curvature continuity.
     */
    public enum FaceContinuity {
        TANGENT
    }
}
