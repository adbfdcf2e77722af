// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.Body;
import nxopen.Edge;
import nxopen.NXException;
import nxopen.ScCollector;

/** Chamfers the collected edges; the feature joins their bodies. */
public class ChamferBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public ChamferBuilder() {
        super("CHAMFER");
    }

    public void setSmartCollector(ScCollector edges) {
        record("edges", edges);
    }

    public void setOption(ChamferOption option) {
        record("option", option);
    }

    public void setMethod(OffsetMethod method) {
        record("method", method);
    }

    public void setFirstOffset(String offset) {
        record("firstOffset", offset);
    }

    public void setSecondOffset(String offset) {
        record("secondOffset", offset);
    }

    public void setAngle(String angle) {
        record("angle", angle);
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        List<Object> edges = collect((ScCollector) recorded("edges"), Edge.class, new ArrayList<>());
        if (edges.isEmpty()) {
            throw Kernel.failure(Kernel.NO_EDGES, "chamfer");
        }
        return bodiesOf(edges);
    }

    public enum ChamferOption {
        SYMMETRIC_OFFSETS,
        TWO_OFFSETS,
        OFFSET_AND_ANGLE
    }

    public enum OffsetMethod {
        EDGES_ALONG_FACES
    }
}
