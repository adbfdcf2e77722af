// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.geometricutilities;

import nxopen.Axis;
import nxopen.DatumPlane;
import nxopen.Direction;
import nxopen.Expression;
import nxopen.Plane;
import nxopen.TaggedObject;

/** How a pattern or mirror places its copies; each part is recorded as it is set. */
public class PatternDefinition extends TaggedObject {
    private static final long serialVersionUID = 1L;

    public void setPatternType(PatternEnum type) {
        record("type", type);
    }

    public RectangularDefinition rectangularDefinition() {
        return recordedOr("rectangular", RectangularDefinition::new);
    }

    public CircularDefinition circularDefinition() {
        return recordedOr("circular", CircularDefinition::new);
    }

    public MirrorDefinition mirrorDefinition() {
        return recordedOr("mirror", MirrorDefinition::new);
    }

    /**
     * Only mirror and circular are declared in this stub, while NX's own pattern enum also has
     * other layouts, such as linear.
     */
    public enum PatternEnum {
        MIRROR,
        CIRCULAR
    }

    public static final class RectangularDefinition extends TaggedObject {
        private static final long serialVersionUID = 1L;

        private RectangularDefinition() {
        }

        public void setXDirection(Direction direction) {
            record("xDirection", direction);
        }

        public Xspacing xspacing() {
            return recordedOr("xSpacing", Xspacing::new);
        }

        public void setXSymmetryToggle(boolean symmetric) {
            record("xSymmetry", symmetric);
        }

        public void setUseYDirectionToggle(boolean use) {
            record("useYDirection", use);
        }

        public void setYDirection(Direction direction) {
            record("yDirection", direction);
        }

        public Xspacing yspacing() {
            return recordedOr("ySpacing", Xspacing::new);
        }

        public void setYSymmetryToggle(boolean symmetric) {
            record("ySymmetry", symmetric);
        }

        public static final class Xspacing extends TaggedObject {
            private static final long serialVersionUID = 1L;

            private Xspacing() {
            }

            public Expression ncopies() {
                return recordedOr("ncopies", () -> Kernel.newExpression("1"));
            }

            public Expression pitchDistance() {
                return recordedOr("pitchDistance", () -> Kernel.newExpression("0"));
            }
        }
    }

    public static final class CircularDefinition extends TaggedObject {
        private static final long serialVersionUID = 1L;

        private CircularDefinition() {
        }

        public AngularSpacing angularSpacing() {
            return recordedOr("angularSpacing", AngularSpacing::new);
        }

        public void setRotationAxis(Axis axis) {
            record("rotationAxis", axis);
        }

        public static final class AngularSpacing extends TaggedObject {
            private static final long serialVersionUID = 1L;

            private AngularSpacing() {
            }

            public Expression ncopies() {
                return recordedOr("ncopies", () -> Kernel.newExpression("1"));
            }

            public Expression pitchAngle() {
                return recordedOr("pitchAngle", () -> Kernel.newExpression("0"));
            }
        }
    }

    public static final class MirrorDefinition extends TaggedObject {
        private static final long serialVersionUID = 1L;

        private MirrorDefinition() {
        }

        public void setNewPlane(Plane plane) {
            record("newPlane", plane);
        }

        public ExistingPlane existingPlane() {
            return recordedOr("existingPlane", ExistingPlane::new);
        }

        public static final class ExistingPlane extends TaggedObject {
            private static final long serialVersionUID = 1L;

            private ExistingPlane() {
            }

            public void setValue(DatumPlane plane) {
                record("value", plane);
            }
        }
    }
}
