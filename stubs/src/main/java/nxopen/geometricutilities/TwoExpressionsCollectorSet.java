// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.geometricutilities;

import nxopen.Expression;
import nxopen.ScCollector;
import nxopen.TaggedObject;

/** A collector with a value (the draft's faces and angle). */
public class TwoExpressionsCollectorSet extends TaggedObject {
    private static final long serialVersionUID = 1L;

    public void setCollector(ScCollector collector) {
        record("collector", collector);
    }

    public Expression itemValue() {
        return recordedOr("itemValue", () -> Kernel.newExpression(String.valueOf(recorded("first"))));
    }
}
