// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.Body;
import nxopen.Face;
import nxopen.NXException;
import nxopen.ScCollector;

/** Hollows a body, removing the collected faces; the feature joins the body. */
public class ShellBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public ShellBuilder() {
        super("SHELL");
    }

    public void setTolerance(double tolerance) {
        record("tolerance", tolerance);
    }

    public void setUseSurfaceApproximation(boolean use) {
        record("surfaceApproximation", use);
    }

    public void setTgtPierceOption(boolean option) {
        record("tgtPierce", option);
    }

    public void setDefaultThickness(String thickness) {
        record("thickness", thickness);
    }

    public void setRemovedFacesCollector(ScCollector faces) {
        record("removedFaces", faces);
    }

    public void setBody(Body body) {
        record("body", body);
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        List<Object> faces = collect((ScCollector) recorded("removedFaces"), Face.class, new ArrayList<>());
        if (faces.isEmpty()) {
            throw Kernel.failure(Kernel.NO_FACES, "shell");
        }
        Body body = (Body) recorded("body");
        return body != null ? new Body[] {body} : bodiesOf(faces);
    }
}
