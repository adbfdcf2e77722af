// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nxopen.Body;
import nxopen.Expression;
import nxopen.NXException;
import nxopen.Section;
import nxopen.TaggedObject;

/** Sweeps its sections along its guides; it always makes a new body. */
public class SweptBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    private final List<Section> sections = new ArrayList<>();
    private final List<Section> guides = new ArrayList<>();

    public SweptBuilder() {
        super("SWEPT");
        record("sections", sections);
        record("guides", guides);
    }

    public ThroughCurvesBuilder.SectionsList sectionList() {
        return new ThroughCurvesBuilder.SectionsList(sections);
    }

    public ThroughCurvesBuilder.SectionsList guideList() {
        return new ThroughCurvesBuilder.SectionsList(guides);
    }

    public AlignmentMethod alignmentMethod() {
        return recordedOr("alignment", AlignmentMethod::new);
    }

    public ScalingMethod scalingMethod() {
        return recordedOr("scaling", ScalingMethod::new);
    }

    public OrientationMethod orientationMethod() {
        return recordedOr("orientation", OrientationMethod::new);
    }

    public Spine spine() {
        return recordedOr("spine", Spine::new);
    }

    public void setG0Tolerance(double tolerance) {
        record("g0Tolerance", tolerance);
    }

    public void setG1Tolerance(double tolerance) {
        record("g1Tolerance", tolerance);
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        if (sections.isEmpty() || guides.isEmpty()) {
            throw Kernel.failure(Kernel.EMPTY_SECTION, sections.isEmpty() ? "no section" : "no guide");
        }
        for (int i = 0; i < sections.size(); i++) {
            requireCurves(sections.get(i), "section " + (i + 1));
        }
        for (int i = 0; i < guides.size(); i++) {
            requireCurves(guides.get(i), "guide " + (i + 1));
        }
        return null;
    }

    public static final class AlignmentMethod extends TaggedObject {
        private static final long serialVersionUID = 1L;

        AlignmentMethod() {
        }

        public void setSections(Section[] sections) {
            record("sections", sections == null ? null : Arrays.asList(sections.clone()));
        }

        public Spine alignCurve() {
            return recordedOr("alignCurve", Spine::new);
        }
    }

    public static final class ScalingMethod extends TaggedObject {
        private static final long serialVersionUID = 1L;

        ScalingMethod() {
        }

        public AreaLaw areaLaw() {
            return recordedOr("areaLaw", AreaLaw::new);
        }

        public AreaLaw perimeterLaw() {
            return recordedOr("perimeterLaw", AreaLaw::new);
        }

        public Spine scalingCurve() {
            return recordedOr("scalingCurve", Spine::new);
        }

        /** A law (area, perimeter or angular): values along a spine. */
        public static final class AreaLaw extends TaggedObject {
            private static final long serialVersionUID = 1L;

            AreaLaw() {
            }

            public AlongSpineData alongSpineData() {
                return recordedOr("alongSpine", AlongSpineData::new);
            }

            public Expression value() {
                return recordedOr("value", () -> Kernel.newExpression("0"));
            }

            public Expression startValue() {
                return recordedOr("startValue", () -> Kernel.newExpression("0"));
            }

            public Expression endValue() {
                return recordedOr("endValue", () -> Kernel.newExpression("0"));
            }

            public Spine lawCurve() {
                return recordedOr("lawCurve", Spine::new);
            }

            public static final class AlongSpineData extends TaggedObject {
                private static final long serialVersionUID = 1L;

                AlongSpineData() {
                }

                public void setFeatureSpine(Section spine) {
                    record("featureSpine", spine);
                }

                public Spine spine() {
                    return recordedOr("spine", Spine::new);
                }
            }
        }
    }

    public static final class OrientationMethod extends TaggedObject {
        private static final long serialVersionUID = 1L;

        OrientationMethod() {
        }

        public ScalingMethod.AreaLaw angularLaw() {
            return recordedOr("angularLaw", ScalingMethod.AreaLaw::new);
        }

        public Spine orientationCurve() {
            return recordedOr("orientationCurve", Spine::new);
        }
    }

    /** Tolerances of a spine or law curve. */
    public static final class Spine extends TaggedObject {
        private static final long serialVersionUID = 1L;

        Spine() {
        }

        public void setDistanceTolerance(double tolerance) {
            record("distanceTolerance", tolerance);
        }

        public void setChainingTolerance(double tolerance) {
            record("chainingTolerance", tolerance);
        }

        public void setAngleTolerance(double tolerance) {
            record("angleTolerance", tolerance);
        }
    }
}
