// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import nxopen.Body;
import nxopen.Expression;
import nxopen.NXException;
import nxopen.ScCollector;
import nxopen.Section;
import nxopen.TaggedObject;
import nxopen.geometricutilities.BooleanOperation;

/**
 * The builder base: builders record the values they are given; commitFeature checks what NX
 * would need, registers a feature of the builder's kind, copies the record into it, and makes
 * or joins the bodies the builder names.
 */
public abstract class FeatureBuilder extends TaggedObject {
    private static final long serialVersionUID = 1L;

    private final String featureKind;

    protected FeatureBuilder(String featureKind) {
        this.featureKind = featureKind;
    }

    public Feature commitFeature() throws NXException {
        Body[] joined = bodiesToJoin();
        Feature feature = newFeature();
        Kernel.register(Kernel.partOf(this), feature, featureKind);
        Kernel.recordOf(feature).putAll(Kernel.snapshotOf(this));
        if (joined == null) {
            Kernel.newBody(feature);
        } else {
            for (Body body : joined) {
                Kernel.join(body, feature);
            }
        }
        completed(feature);
        return feature;
    }

    /**
     * Returns nothing in this stub, whereas NX Open's commit returns the committed object.
     */
    public void commit() throws NXException {
        commitFeature();
    }

    /**
     * An empty body in this stub; in NX Open, destroy frees the builder, which must not be used
     * afterwards.
     */
    public void destroy() {
    }

    /** A new, unregistered feature of the right class. */
    protected abstract Feature newFeature();

    /**
     * The bodies the feature joins: null for a new body of its own, empty for none. Throws
     * when something NX would need is missing.
     */
    protected Body[] bodiesToJoin() throws NXException {
        return new Body[0];
    }

    /** Runs after the feature is registered and has its bodies. */
    protected void completed(Feature feature) throws NXException {
    }

    /** The expression recorded under key, made with initial text on first use. */
    protected final Expression expression(String key, String initial) {
        return recordedOr(key, () -> Kernel.newExpression(initial));
    }

    /** Adds to into the objects of the given type that collector selects; returns into. */
    protected static List<Object> collect(ScCollector collector, Class<?> type, List<Object> into) {
        for (Object o : Kernel.selection(collector)) {
            if (type.isInstance(o)) {
                into.add(o);
            }
        }
        return into;
    }

    protected static void requireCurves(Section section, String what) throws NXException {
        if (section == null || section.getOutputCurves().length == 0) {
            throw Kernel.failure(Kernel.EMPTY_SECTION, what);
        }
    }

    /**
     * Null (a new body) for no boolean or a create boolean; else the target bodies, which must
     * be given.
     */
    protected static Body[] booleanTargets(BooleanOperation operation) throws NXException {
        Object type = operation == null ? null : Kernel.recordOf(operation).get("type");
        if (type == null || type == BooleanOperation.BooleanType.CREATE) {
            return null;
        }
        Body[] targets = (Body[]) Kernel.recordOf(operation).get("targets");
        if (targets == null || targets.length == 0) {
            throw Kernel.failure(Kernel.NO_TARGET, String.valueOf(type));
        }
        return targets;
    }

    /** The distinct bodies of the given bodies, edges and faces. */
    protected static Body[] bodiesOf(Collection<?> picked) {
        List<Body> out = new ArrayList<>();
        for (Object o : picked) {
            Body b = Kernel.bodyOf(o);
            if (b != null && !out.contains(b)) {
                out.add(b);
            }
        }
        return out.toArray(new Body[0]);
    }

    /** Follows keys through records and maps: lookup(pattern, "circular", "angularSpacing"). */
    protected static Object lookup(Object root, String... keys) {
        Object v = root;
        for (String key : keys) {
            if (v instanceof TaggedObject) {
                v = Kernel.recordOf((TaggedObject) v).get(key);
            } else if (v instanceof Map) {
                v = ((Map<?, ?>) v).get(key);
            } else {
                return null;
            }
        }
        return v;
    }
}
