// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.List;

import nxopen.Body;
import nxopen.NXException;
import nxopen.ScCollector;
import nxopen.geometricutilities.BooleanRegionSelect;

/** Combines tool bodies with target bodies: the feature joins the targets, the tools are used up. */
public class BooleanBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public BooleanBuilder() {
        super("BOOLEAN");
    }

    public void setTolerance(double tolerance) {
        record("tolerance", tolerance);
    }

    public void setOperation(Feature.BooleanType operation) {
        record("operation", operation);
    }

    public void setToolBodyCollector(ScCollector tools) {
        record("tools", tools);
    }

    public Targets targets() {
        return new Targets();
    }

    public BooleanRegionSelect booleanRegionSelect() {
        return recordedOr("regionSelect", BooleanRegionSelect::new);
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        List<?> targets = (List<?>) recorded("targets");
        if (targets == null || targets.isEmpty()) {
            throw Kernel.failure(Kernel.NO_TARGET, String.valueOf(recorded("operation")));
        }
        return bodiesOf(targets);
    }

    @Override
    protected void completed(Feature feature) {
        Body[] targets = bodiesOf((List<?>) recorded("targets"));
        List<?> targetList = java.util.Arrays.asList(targets);
        // Every tool body is merged into the first target whatever the recorded operation, so
        // subtract and intersect act like unite in this stub, unlike NX, where they remove
        // material.
        for (Body tool : bodiesOf(Kernel.selection((ScCollector) recorded("tools")))) {
            if (!targetList.contains(tool)) {
                Kernel.absorb(targets[0], tool);
            }
        }
    }

    public final class Targets {
        private Targets() {
        }

        public void add(Body[] bodies) {
            for (Body body : bodies) {
                recordAdd("targets", body);
            }
        }
    }
}
