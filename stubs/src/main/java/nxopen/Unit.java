// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

public class Unit extends NXObject {
    private static final long serialVersionUID = 1L;

    String name;

    Unit() {
    }

    @Override
    public String toString() {
        return name;
    }
}
