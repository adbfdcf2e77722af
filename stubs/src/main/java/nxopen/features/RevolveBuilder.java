// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Axis;
import nxopen.Body;
import nxopen.NXException;
import nxopen.Section;
import nxopen.geometricutilities.BooleanOperation;

/** Revolves a section about an axis between its start and end angles. */
public class RevolveBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    private final ExtrudeBuilder.Limits limits;

    public RevolveBuilder() {
        super("REVOLVE");
        limits = new ExtrudeBuilder.Limits(expression("start", "0"), expression("end", "360"));
    }

    public ExtrudeBuilder.Limits limits() {
        return limits;
    }

    public void setTolerance(double tolerance) {
        record("tolerance", tolerance);
    }

    public void setSection(Section section) {
        record("section", section);
    }

    public void setAxis(Axis axis) {
        record("axis", axis);
    }

    public BooleanOperation booleanOperation() {
        return recordedOr("boolean", BooleanOperation::new);
    }

    @Override
    protected Feature newFeature() {
        return new Revolve();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        requireCurves((Section) recorded("section"), "revolve section");
        return booleanTargets((BooleanOperation) recorded("boolean"));
    }
}
