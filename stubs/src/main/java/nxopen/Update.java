// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nxopen.features.Feature;

/** The update manager: failure options, the error list and the objects queued for deletion. */
public class Update {
    private FailureOption defaultFailureAction;
    private final Map<Feature, FailureOption> failureActions = new IdentityHashMap<>();
    private final List<String> errors = new ArrayList<>();
    private final Set<TaggedObject> deleteList = new LinkedHashSet<>();
    private final List<Integer> updatedMarks = new ArrayList<>();

    Update() {
    }

    public FailureOption getDefaultUpdateFailureAction() {
        return defaultFailureAction;
    }

    public void setDefaultUpdateFailureAction(FailureOption action) {
        defaultFailureAction = action;
    }

    public void setUpdateFailureAction(Feature feature, FailureOption action) {
        failureActions.put(feature, action);
    }

    /** Removes the queued objects from their parts (a feature with the bodies it created). */
    public void doUpdate(int undoMark) {
        // Only the queued deletions take effect here: no feature is re-evaluated and the recorded
        // failure actions are never consulted, whereas NX's update re-evaluates the changed
        // features.
        updatedMarks.add(undoMark);
        for (TaggedObject o : deleteList) {
            if (o.part != null) {
                o.part.delete(o);
            }
        }
        deleteList.clear();
    }

    public void clearErrorList() {
        errors.clear();
    }

    public void addObjectsToDeleteList(TaggedObject[] objects) {
        for (TaggedObject o : objects) {
            if (o != null) {
                deleteList.add(o);
            }
        }
    }

    public void addToDeleteList(Feature feature) {
        if (feature != null) {
            deleteList.add(feature);
        }
    }

    public enum FailureOption {
        SUPPRESS
    }
}
