// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.List;

import nxopen.features.Feature;

/** Selects the curves and points of the given features' sketches (or a point feature's point). */
public class CurveFeatureRule extends SelectionIntentRule {
    private static final long serialVersionUID = 1L;

    CurveFeatureRule(Feature[] features) {
        super("features", features);
    }

    @Override
    void collect(List<Object> out) {
        Object features = recorded("features");
        if (!(features instanceof List)) {
            return;
        }
        for (Object f : (List<?>) features) {
            if (!(f instanceof Feature)) {
                continue;
            }
            Object sketch = ((TaggedObject) f).record.get("sketch");
            Object point = ((TaggedObject) f).record.get("point");
            if (sketch instanceof Sketch) {
                out.addAll(((Sketch) sketch).geometry);
            } else if (point instanceof Point) {
                out.add(point);
            }
        }
    }
}
