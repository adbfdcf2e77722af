// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.uf;

import nxopen.Tag;

/** Curve evaluation of edges; the session's implementation answers from the edge's curve. */
public abstract class UFEval {
    protected UFEval() {
    }

    public abstract UFVariant initialize(Tag tag);

    public abstract Arc askArc(UFVariant variant);

    public abstract Ellipse askEllipse(UFVariant variant);

    /**
     * Arc and Ellipse here lack the parameter limits that NX's evaluator also returns.
     */
    public static class Arc {
        public double[] center;
        public double radius;
        public double[] xAxis;
        public double[] yAxis;
    }

    public static class Ellipse {
        public double[] center;
        public double[] xAxis;
        public double[] yAxis;
        public double major;
        public double minor;
    }
}
