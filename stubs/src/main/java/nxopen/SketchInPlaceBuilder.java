// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import nxopen.features.SketchFeature;

/** Places a new sketch on a coordinate system; commit makes the sketch and its SKETCH feature. */
public class SketchInPlaceBuilder extends TaggedObject {
    private static final long serialVersionUID = 1L;

    SketchInPlaceBuilder() {
    }

    public void setCsystem(CartesianCoordinateSystem csys) {
        record("csys", csys);
    }

    /** The origin the sketch would get: the coordinate system's (or the one set). */
    public Point sketchOrigin() {
        Point set = (Point) recorded("origin");
        if (set != null) {
            return set;
        }
        CartesianCoordinateSystem csys = (CartesianCoordinateSystem) recorded("csys");
        Point p = new Point();
        p.part = part;
        p.at = csys != null ? Geom.copy(csys.origin) : new Point3d(0, 0, 0);
        return p;
    }

    public void setSketchOrigin(Point origin) {
        record("origin", origin);
    }

    public NXObject commit() {
        CartesianCoordinateSystem csys = (CartesianCoordinateSystem) recorded("csys");
        Point origin = (Point) recorded("origin");
        Sketch sketch = new Sketch();
        sketch.part = part;
        if (csys != null) {
            sketch.axes = Geom.copy(csys.axes);
            sketch.origin = Geom.copy(csys.origin);
        }
        if (origin != null) {
            sketch.origin = Geom.copy(origin.at);
        }
        part.sketches.add(sketch);
        SketchFeature feature = new SketchFeature();
        Kernel.register(part, feature, "SKETCH");
        TaggedObject tagged = feature;
        tagged.record.putAll(Kernel.snapshotOf(this));
        tagged.record.put("sketch", sketch);
        sketch.feature = feature;
        return sketch;
    }

    /**
     * This does nothing here; NX frees the builder, which must not be used afterwards.
     */
    public void destroy() {
    }
}
