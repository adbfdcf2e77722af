// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import nxopen.features.Feature;

/** The plane of a datum plane feature. */
public class DatumPlane extends NXObject {
    private static final long serialVersionUID = 1L;

    Feature feature;
    Point3d origin;
    Vector3d normal;

    DatumPlane() {
    }

    public void setReverseSection(boolean reverse) {
        record("reverseSection", reverse);
    }

    @Override
    public String toString() {
        return "DatumPlane(origin=" + origin + ", normal=" + normal + ")";
    }
}
