// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Only its delete option is used. */
public abstract class ObjectList {
    private ObjectList() {
    }

    public enum DeleteOption {
        DELETE
    }
}
