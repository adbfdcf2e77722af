// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.positioning;

import nxopen.TaggedObject;

/** A positioning network. */
public abstract class Network extends TaggedObject {
    private static final long serialVersionUID = 1L;

    Network() {
    }
}
