// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Body;
import nxopen.Direction;
import nxopen.Expression;
import nxopen.NXException;
import nxopen.Section;
import nxopen.geometricutilities.BooleanOperation;

/** Extrudes a section along a direction between its start and end limits. */
public class ExtrudeBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    private final Limits limits;

    public ExtrudeBuilder() {
        super("EXTRUDE");
        limits = new Limits(expression("start", "0"), expression("end", "0"));
    }

    public void allowSelfIntersectingSection(boolean allow) {
        record("allowSelfIntersectingSection", allow);
    }

    public Limits limits() {
        return limits;
    }

    public void setDirection(Direction direction) {
        record("direction", direction);
    }

    public void setSection(Section section) {
        record("section", section);
    }

    public BooleanOperation booleanOperation() {
        return recordedOr("boolean", BooleanOperation::new);
    }

    @Override
    protected Feature newFeature() {
        return new Extrude();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        requireCurves((Section) recorded("section"), "extrude section");
        return booleanTargets((BooleanOperation) recorded("boolean"));
    }

    @Override
    protected void completed(Feature feature) {
        Kernel.extrudeTopology(feature, (Section) recorded("section"), (Direction) recorded("direction"),
                (Expression) recorded("start"), (Expression) recorded("end"));
    }

    /** The start and end limits (also used by revolve); their values are recorded expressions. */
    public static final class Limits {
        private final Extend start;
        private final Extend end;

        Limits(Expression start, Expression end) {
            this.start = new Extend(start);
            this.end = new Extend(end);
        }

        public Extend startExtend() {
            return start;
        }

        public Extend endExtend() {
            return end;
        }

        public static final class Extend {
            private final Expression value;

            private Extend(Expression value) {
                this.value = value;
            }

            public Expression value() {
                return value;
            }
        }
    }
}
