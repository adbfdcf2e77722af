// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.Body;
import nxopen.NXException;
import nxopen.Section;

/** A body through its sections, in order; it always makes a new body. */
public class ThroughCurvesBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    private final List<Section> sections = new ArrayList<>();

    public ThroughCurvesBuilder() {
        super("THROUGH_CURVES");
        record("sections", sections);
    }

    public void setPreserveShape(boolean preserve) {
        record("preserveShape", preserve);
    }

    public SectionsList sectionsList() {
        return new SectionsList(sections);
    }

    public SweptBuilder.AlignmentMethod alignment() {
        return recordedOr("alignment", SweptBuilder.AlignmentMethod::new);
    }

    @Override
    protected Feature newFeature() {
        return new ThroughCurves();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        if (sections.isEmpty()) {
            throw Kernel.failure(Kernel.EMPTY_SECTION, "no section");
        }
        for (int i = 0; i < sections.size(); i++) {
            requireCurves(sections.get(i), "section " + (i + 1));
        }
        return null;
    }

    /** A list of sections (also the swept builder's section and guide lists). */
    public static final class SectionsList {
        private final List<Section> sections;

        SectionsList(List<Section> sections) {
            this.sections = sections;
        }

        public void append(Section section) {
            sections.add(section);
        }
    }
}
