// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

import nxopen.features.Feature;

/**
 * A sketch: its orientation (matrix rows X, Y, Z from the coordinate system it was placed on),
 * its origin, the curves and points added to it, and its sketch feature.
 */
public class Sketch extends NXObject {
    private static final long serialVersionUID = 1L;

    Feature feature;
    Matrix3x3 axes = Geom.identity();
    Point3d origin = new Point3d(0, 0, 0);
    final List<NXObject> geometry = new ArrayList<>();

    Sketch() {
    }

    public Feature feature() {
        return feature;
    }

    /** Makes this the session's active sketch. */
    public void activate(ViewReorient reorient) {
        // NX can also reorient the view to the sketch; this stub ignores reorient.
        SessionFactory.session().activeSketch = this;
    }

    /** Names the sketch and its feature. */
    public void setName(String name) {
        rename(name);
        if (feature != null) {
            ((TaggedObject) feature).customName = name;
        }
    }

    public NXMatrix orientation() {
        return new NXMatrix(axes);
    }

    public NXObject[] getAllGeometry() {
        return geometry.toArray(new NXObject[0]);
    }

    /** Keeps a curve or point in the sketch, as given (model coordinates). */
    public void addGeometry(NXObject object, InferConstraintsOption option) {
        if (object == null || geometry.contains(object)) {
            return;
        }
        geometry.add(object);
        if (object instanceof Curve) {
            ((Curve) object).sketch = this;
        } else if (object instanceof Point) {
            ((Point) object).sketch = this;
        }
    }

    /**
     * This is empty here, while NX updates the sketch and re-solves its constraints.
     */
    public void update() {
    }

    @Override
    public String toString() {
        return "Sketch{" + Listing.frame(origin, axes) + ", geometry=" + Listing.describe(geometry) + "}";
    }

    public enum InferConstraintsOption {
        INFER_NO_CONSTRAINTS
    }

    public enum ViewReorient {
        TRUE
    }
}
