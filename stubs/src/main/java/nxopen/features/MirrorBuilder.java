// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.geometricutilities.PatternDefinition;

/** Mirrors its features (recorded, and so its parents) across a plane; it makes no body. */
public class MirrorBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    private final List<Feature> features = new ArrayList<>();

    public MirrorBuilder() {
        super("MIRROR");
        record("features", features);
    }

    public PatternDefinition patternService() {
        return recordedOr("pattern", PatternDefinition::new);
    }

    public FeatureList featureList() {
        return new FeatureList(features);
    }

    @Override
    protected Feature newFeature() {
        return new Mirror();
    }

    /** The features to copy (also the pattern builder's list). */
    public static final class FeatureList {
        private final List<Feature> features;

        FeatureList(List<Feature> features) {
            this.features = features;
        }

        public void add(Feature feature) {
            features.add(feature);
        }
    }
}
