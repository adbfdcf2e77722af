// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

public class ThroughCurves extends BodyFeature {
    private static final long serialVersionUID = 1L;

    ThroughCurves() {
    }
}
