// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import nxopen.features.Feature;

/** The axis of a datum axis feature. */
public class DatumAxis extends NXObject {
    private static final long serialVersionUID = 1L;

    Feature feature;
    Point3d origin;
    Vector3d direction;

    DatumAxis() {
    }

    @Override
    public String toString() {
        return "DatumAxis(origin=" + origin + ", direction=" + direction + ")";
    }
}
