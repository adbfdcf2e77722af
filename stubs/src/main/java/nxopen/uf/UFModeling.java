// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.uf;

import nxopen.Tag;

/** Face queries; the session's implementation answers from the face's plane or cylinder. */
public abstract class UFModeling {
    protected UFModeling() {
    }

    public abstract AskFaceData askFaceData(Tag face);

    public abstract AskFaceParmData askFaceParm(Tag face, double[] point);

    /**
     * NX's face queries return more, such as face type and parameters.
     */
    public static class AskFaceData {
        public double[] dir;
    }

    public static class AskFaceParmData {
        public double[] facePnt;
    }
}
