// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.assemblies;

import nxopen.BasePart;
import nxopen.Matrix3x3;
import nxopen.NXObject;
import nxopen.Point3d;

/** A component: the part it shows, its name and its placement (origin and orientation). */
public class Component extends NXObject {
    private static final long serialVersionUID = 1L;

    Component(BasePart part, String referenceSet, String name, Point3d origin, Matrix3x3 orientation, int layer) {
        rename(name);
        record("part", part);
        record("referenceSet", referenceSet);
        record("origin", Kernel.snapshot(origin));
        record("orientation", Kernel.snapshot(orientation));
        record("layer", layer);
    }
}
