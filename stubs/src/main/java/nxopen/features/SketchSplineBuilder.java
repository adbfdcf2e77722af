// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.Point;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.Sketch;
import nxopen.TaggedObject;

/** Makes a spline through the appended points and adds it to the active sketch. */
public class SketchSplineBuilder extends TaggedObject {
    private static final long serialVersionUID = 1L;

    private final ConstraintManager constraints = new ConstraintManager();

    public ConstraintManager constraintManager() {
        return constraints;
    }

    public void commit() {
        List<Point> points = new ArrayList<>();
        for (GeometricConstraintData data : constraints.data) {
            Object point = Kernel.recordOf(data).get("point");
            if (point instanceof Point) {
                points.add((Point) point);
            }
        }
        Object spline = Kernel.newSpline(Kernel.partOf(this), points);
        Sketch active = ((Session) SessionFactory.get("Session")).activeSketch();
        if (active != null) {
            active.addGeometry((nxopen.NXObject) spline, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        }
    }

    public void destroy() {
    }

    /** The fit points, in the order appended. */
    public static final class ConstraintManager {
        private final List<GeometricConstraintData> data = new ArrayList<>();

        private ConstraintManager() {
        }

        public GeometricConstraintData createGeometricConstraintData() {
            return new GeometricConstraintData();
        }

        public void append(GeometricConstraintData constraint) {
            data.add(constraint);
        }
    }
}
