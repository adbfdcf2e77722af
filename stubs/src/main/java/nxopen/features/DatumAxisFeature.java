// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.DatumAxis;

public class DatumAxisFeature extends Feature {
    private static final long serialVersionUID = 1L;

    DatumAxisFeature() {
    }

    public DatumAxis datumAxis() {
        return (DatumAxis) recorded("datumAxis");
    }
}
