// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.Expression;
import nxopen.geometricutilities.PatternDefinition;

/**
 * Patterns its features (recorded, and so its parents); the pattern holds one contained
 * INSTANCE feature per copy (copies 2..n of n).
 */
public class PatternFeatureBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    private final List<Feature> features = new ArrayList<>();

    public PatternFeatureBuilder() {
        super("PATTERN");
        record("features", features);
    }

    public PatternDefinition patternService() {
        return recordedOr("pattern", PatternDefinition::new);
    }

    public void setPatternMethod(PatternMethodOptions method) {
        record("method", method);
    }

    public MirrorBuilder.FeatureList featureList() {
        return new MirrorBuilder.FeatureList(features);
    }

    @Override
    protected Feature newFeature() {
        return new PatternFeature();
    }

    @Override
    protected void completed(Feature feature) {
        Object pattern = recorded("pattern");
        int copies;
        if (lookup(pattern, "type") == PatternDefinition.PatternEnum.CIRCULAR) {
            copies = count(lookup(pattern, "circular", "angularSpacing", "ncopies"));
        } else {
            copies = count(lookup(pattern, "rectangular", "xSpacing", "ncopies"));
            if (Boolean.TRUE.equals(lookup(pattern, "rectangular", "useYDirection"))) {
                copies *= count(lookup(pattern, "rectangular", "ySpacing", "ncopies"));
            }
        }
        PatternFeature patternFeature = (PatternFeature) feature;
        for (int copy = 2; copy <= copies; copy++) {
            Feature instance = new Feature();
            Kernel.register(Kernel.partOf(this), instance, "INSTANCE");
            Kernel.recordOf(instance).put("pattern", patternFeature);
            Kernel.recordOf(instance).put("copy", copy);
            patternFeature.instances.add(instance);
        }
    }

    /** The number of copies an ncopies expression gives (1 when absent or not a number). */
    private static int count(Object ncopies) {
        if (!(ncopies instanceof Expression)) {
            return 1;
        }
        try {
            return Math.max(1, (int) Math.round(Double.parseDouble(ncopies.toString().trim())));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    public enum PatternMethodOptions {
        VARIATIONAL
    }
}
