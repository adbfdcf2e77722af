// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.io.Serializable;

/** A handle on an edge or face, answered by the session's UF evaluators. */
public final class Tag implements Serializable {
    private static final long serialVersionUID = 1L;

    final TaggedObject object;

    Tag(TaggedObject object) {
        this.object = object;
    }
}
