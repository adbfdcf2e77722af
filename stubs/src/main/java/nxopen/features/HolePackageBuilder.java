// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Body;
import nxopen.Expression;
import nxopen.NXException;
import nxopen.Section;
import nxopen.geometricutilities.BooleanOperation;
import nxopen.geometricutilities.ProjectionOptions;

/** Holes at the points of its position section, cut from the boolean's target bodies. */
public class HolePackageBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public HolePackageBuilder() {
        super("HOLE");
    }

    public void setTolerance(double tolerance) {
        record("tolerance", tolerance);
    }

    public BooleanOperation booleanOperation() {
        return recordedOr("boolean", BooleanOperation::new);
    }

    public void setType(Types type) {
        record("type", type);
    }

    public void setGeneralHoleForm(HoleForms form) {
        record("form", form);
    }

    public Expression generalTipAngle() {
        return expression("tipAngle", "0");
    }

    public Expression generalSimpleHoleDiameter() {
        return expression("simpleHoleDiameter", "0");
    }

    public Expression generalSimpleHoleDepth() {
        return expression("simpleHoleDepth", "0");
    }

    public Expression generalCounterboreHoleDiameter() {
        return expression("counterboreHoleDiameter", "0");
    }

    public Expression generalCounterboreHoleDepth() {
        return expression("counterboreHoleDepth", "0");
    }

    public Expression generalCounterboreDiameter() {
        return expression("counterboreDiameter", "0");
    }

    public Expression generalCounterboreDepth() {
        return expression("counterboreDepth", "0");
    }

    public Expression generalCountersinkHoleDiameter() {
        return expression("countersinkHoleDiameter", "0");
    }

    public Expression generalCountersinkHoleDepth() {
        return expression("countersinkHoleDepth", "0");
    }

    public Expression generalCountersinkDiameter() {
        return expression("countersinkDiameter", "0");
    }

    public Expression generalCountersinkAngle() {
        return expression("countersinkAngle", "0");
    }

    public Section holePosition() {
        return recordedOr("positions", () -> Kernel.newSection(Kernel.partOf(this)));
    }

    public ProjectionOptions projectionDirection() {
        return recordedOr("projection", ProjectionOptions::new);
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        Section positions = (Section) recorded("positions");
        if (positions == null || positions.getOutputCurves().length == 0) {
            throw Kernel.failure(Kernel.NO_HOLES, null);
        }
        Body[] targets = booleanTargets((BooleanOperation) recorded("boolean"));
        if (targets == null) {
            throw Kernel.failure(Kernel.NO_TARGET, "hole");
        }
        return targets;
    }

    /**
     * This stub's enum has only the general hole; NX Open's HolePackageBuilder.Types also offers
     * other hole types, such as threaded and screw clearance holes.
     */
    public enum Types {
        GENERAL_HOLE
    }

    public enum HoleForms {
        SIMPLE,
        COUNTERBORED,
        COUNTERSINK
    }
}
