// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.positioning;

import nxopen.NXObject;
import nxopen.TaggedObject;

/** Starts and ends component moves; the network does the moving. */
public class ComponentPositioner extends TaggedObject {
    private static final long serialVersionUID = 1L;

    /**
     * Does nothing in this stub, while NX clears the positioner's network.
     */
    public void clearNetwork() {
    }

    public void beginMoveComponent() {
    }

    public Network establishNetwork() {
        return new ComponentNetwork();
    }

    public void deleteNonPersistentConstraints() {
    }

    public void endMoveComponent() {
    }

    public void setPrimaryArrangement(NXObject arrangement) {
        record("primaryArrangement", arrangement);
    }
}
