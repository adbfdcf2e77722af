// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Selects the seed face (tangent neighbours are not followed by the stand-in). */
public class FaceTangentRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    FaceTangentRule(Face seedFace, Face[] boundaryFaces, double angleTolerance) {
        super("faces", new Face[] {seedFace});
        record("boundaryFaces", boundaryFaces == null ? null : java.util.Arrays.asList(boundaryFaces.clone()));
        record("angleTolerance", angleTolerance);
    }
}
