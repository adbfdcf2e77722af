// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

/** Selects the seed face and the faces that meet it tangentially, up to the boundary faces. */
public class FaceTangentRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    FaceTangentRule(Face seedFace, Face[] boundaryFaces, double angleTolerance) {
        super("faces", new Face[] {seedFace});
        record("boundaryFaces", boundaryFaces == null ? null : java.util.Arrays.asList(boundaryFaces.clone()));
        record("angleTolerance", angleTolerance);
    }

    @Override
    void collect(List<Object> out) {
        List<Object> seed = new ArrayList<>();
        super.collect(seed);
        out.addAll(Topology.faceChain(seed.isEmpty() ? null : (Face) seed.get(0), (List<?>) recorded("boundaryFaces"),
                (Double) recorded("angleTolerance")));
    }
}
