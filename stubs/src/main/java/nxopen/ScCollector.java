// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A collector: its rules (replaced as a whole) and what they select. */
public class ScCollector extends NXObject {
    private static final long serialVersionUID = 1L;

    ScCollector() {
    }

    public void replaceRules(SelectionIntentRule[] rules, boolean createRulesWoUpdate) {
        record("rules", rules == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(rules)));
    }

    List<Object> selection() {
        List<Object> out = new ArrayList<>();
        Object rules = recorded("rules");
        if (rules instanceof List) {
            for (Object rule : (List<?>) rules) {
                ((SelectionIntentRule) rule).collect(out);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        StringBuilder ids = new StringBuilder();
        for (Object o : selection()) {
            String id = o instanceof TaggedObject ? ((TaggedObject) o).journalId() : null;
            ids.append(ids.length() == 0 ? "" : ", ").append(id != null ? id : String.valueOf(o));
        }
        return "Collector{rules=" + Listing.describe(recorded("rules")) + ", selects=[" + ids + "]}";
    }
}
