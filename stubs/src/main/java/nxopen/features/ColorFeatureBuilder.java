// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.List;

import nxopen.Body;
import nxopen.NXColor;

/** A colour feature: gives its colour to the bodies of the selected features. */
public class ColorFeatureBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public ColorFeatureBuilder() {
        super("COLOR");
    }

    public void setSpecifyColor(OperationType type) {
        record("operation", type);
    }

    public void setColor(NXColor colour) {
        record("colour", colour);
    }

    public SelectFeature selectFeature() {
        return new SelectFeature();
    }

    @Override
    protected Feature newFeature() {
        return new Feature();
    }

    @Override
    protected void completed(Feature feature) {
        NXColor colour = (NXColor) recorded("colour");
        Object selected = recorded("features");
        if (colour == null || !(selected instanceof List)) {
            return;
        }
        for (Object f : (List<?>) selected) {
            if (f instanceof Feature) {
                for (Body body : Kernel.bodiesOf((Feature) f)) {
                    Kernel.paint(body, colour);
                }
            }
        }
    }

    public enum OperationType {
        SPECIFY_COLOR
    }

    public final class SelectFeature {
        private SelectFeature() {
        }

        public void add(Feature[] features) {
            for (Feature f : features) {
                recordAdd("features", f);
            }
        }
    }
}
