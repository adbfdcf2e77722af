// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.Arrays;
import java.util.List;

/** A selection rule: the objects it was given, recorded under one key. */
public abstract class SelectionIntentRule extends TaggedObject {
    private static final long serialVersionUID = 1L;

    private final String key;

    SelectionIntentRule(String key, Object[] objects) {
        this.key = key;
        record(key, objects == null ? null : Arrays.asList(objects.clone()));
    }

    /** Adds what the rule selects. */
    void collect(List<Object> out) {
        Object given = recorded(key);
        if (given instanceof List) {
            for (Object o : (List<?>) given) {
                if (o != null) {
                    out.add(o);
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Listing.describe(record);
    }
}
