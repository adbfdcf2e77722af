// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nxopen.assemblies.Component;
import nxopen.assemblies.ComponentAssembly;
import nxopen.features.BooleanBuilder;
import nxopen.features.ChamferBuilder;
import nxopen.features.ColorFeatureBuilder;
import nxopen.features.DatumAxisBuilder;
import nxopen.features.DatumPlaneBuilder;
import nxopen.features.DraftBuilder;
import nxopen.features.EdgeBlendBuilder;
import nxopen.features.ExtrudeBuilder;
import nxopen.features.Feature;
import nxopen.features.HolePackageBuilder;
import nxopen.features.MirrorBuilder;
import nxopen.features.PatternFeature;
import nxopen.features.PatternFeatureBuilder;
import nxopen.features.PointFeatureBuilder;
import nxopen.features.RevolveBuilder;
import nxopen.features.ShellBuilder;
import nxopen.features.SketchSplineBuilder;
import nxopen.features.SweptBuilder;
import nxopen.features.ThroughCurvesBuilder;
import nxopen.geometricutilities.TwoExpressionsCollectorSet;

/**
 * A part: its live features in creation order, its bodies, sketches and components, and the
 * per-kind counters behind journal identifiers. Saved as a Java serialization by saveAll.
 */
public class Part extends BasePart {
    private static final long serialVersionUID = 1L;

    String leaf;
    String fullPath;
    final int units;
    final List<Feature> features = new ArrayList<>();
    final List<Body> bodies = new ArrayList<>();
    final List<Sketch> sketches = new ArrayList<>();
    final List<Component> components = new ArrayList<>();
    final Map<String, Integer> counters = new HashMap<>();

    Part(String fullPath, int units) {
        this.units = units;
        at(fullPath);
    }

    /** Sets the path; the leaf is the file name without ".prt". */
    void at(String path) {
        fullPath = path;
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        leaf = name.toLowerCase().endsWith(".prt") ? name.substring(0, name.length() - 4) : name;
    }

    /** Called on registration: features and components join the part's lists. */
    void adopt(TaggedObject o) {
        if (o instanceof Feature && !features.contains(o)) {
            features.add((Feature) o);
        } else if (o instanceof Component && !components.contains(o)) {
            components.add((Component) o);
        }
    }

    /** Removes a feature (with the bodies it created), a body or a component. */
    void delete(TaggedObject o) {
        if (o instanceof Feature) {
            Feature f = (Feature) o;
            if (f instanceof PatternFeature) {
                for (Feature instance : ((PatternFeature) f).getAllContainedFeatures()) {
                    delete(instance);
                }
            }
            features.remove(f);
            bodies.removeIf(b -> b.creator == f);
            for (Body b : bodies) {
                b.features.remove(f);
            }
            sketches.removeIf(s -> s.feature == f);
        } else if (o instanceof Body) {
            bodies.remove(o);
        } else if (o instanceof Component) {
            components.remove(o);
        }
    }

    private <T extends TaggedObject> T adoptNew(T o) {
        o.part = this;
        return o;
    }

    @Override
    public String name() {
        return leaf;
    }

    public String leaf() {
        return leaf;
    }

    public String fullPath() {
        return fullPath;
    }

    public UnitCollection unitCollection() {
        return new UnitCollection();
    }

    public Expressions expressions() {
        return new Expressions();
    }

    public Scalars scalars() {
        return new Scalars();
    }

    public Points points() {
        return new Points();
    }

    public BaseFeatures baseFeatures() {
        return new BaseFeatures();
    }

    public Features features() {
        return new Features();
    }

    public Planes planes() {
        return new Planes();
    }

    public Directions directions() {
        return new Directions();
    }

    public Axes axes() {
        return new Axes();
    }

    public Sketches sketches() {
        return new Sketches();
    }

    public Xforms xforms() {
        return new Xforms();
    }

    public CoordinateSystems coordinateSystems() {
        return new CoordinateSystems();
    }

    public ColorManager colors() {
        return new ColorManager();
    }

    public Sections sections() {
        return new Sections();
    }

    public ScRuleFactory scRuleFactory() {
        return new ScRuleFactory();
    }

    public ScCollectors scCollectors() {
        return new ScCollectors();
    }

    public Bodies bodies() {
        return new Bodies();
    }

    public Curves curves() {
        return new Curves();
    }

    public ComponentAssembly componentAssembly() {
        return adoptNew(new ComponentAssembly());
    }

    public TwoExpressionsCollectorSet createTwoExpressionsCollectorSet(ScCollector collector, String first,
            String second, String label, int option) {
        TwoExpressionsCollectorSet set = adoptNew(new TwoExpressionsCollectorSet());
        set.record("collector", collector);
        set.record("first", first);
        set.record("second", second);
        set.record("label", label);
        set.record("option", option);
        return set;
    }

    @Override
    public String toString() {
        return "Part(" + leaf + ", " + fullPath + ")";
    }

    public enum Units {
        MILLIMETERS
    }

    public final class UnitCollection {
        private UnitCollection() {
        }

        /**
         * Any name gives a new Unit carrying that name, so an unknown name never fails in this
         * stub; NX looks up an existing unit and throws an NXException when none matches.
         */
        public Unit findObject(String name) {
            Unit unit = adoptNew(new Unit());
            unit.name = name;
            return unit;
        }
    }

    public final class Expressions {
        private Expressions() {
        }

        public Expression createSystemExpressionWithUnits(String rightHandSide, Unit unit) {
            Expression e = adoptNew(new Expression());
            e.rhs = rightHandSide;
            e.unit = unit;
            return e;
        }
    }

    public final class Scalars {
        private Scalars() {
        }

        public Scalar createScalarExpression(Expression expression, Scalar.DimensionalityType type,
                SmartObject.UpdateOption option) {
            Scalar s = adoptNew(new Scalar());
            s.record("expression", expression);
            s.record("dimensionality", type);
            return s;
        }
    }

    public final class Points {
        private Points() {
        }

        public Point createPoint(Point3d coordinates) {
            return point(Geom.copy(coordinates));
        }

        public Point createPoint(Scalar x, Scalar y, Scalar z, SmartObject.UpdateOption option) {
            Point p = point(new Point3d(x.value(), y.value(), z.value()));
            p.record("x", x);
            p.record("y", y);
            p.record("z", z);
            return p;
        }

        /** A point at another point, placed by xform's frame when one is given. */
        public Point createPoint(Point point, Xform xform, SmartObject.UpdateOption option) {
            Point3d at = point.at;
            if (xform != null) {
                at = Geom.at(xform.origin, xform.axes, at.x, at.y, at.z);
            }
            Point p = point(Geom.copy(at));
            p.record("point", point);
            return p;
        }

        private Point point(Point3d at) {
            Point p = adoptNew(new Point());
            p.at = at;
            return p;
        }
    }

    public final class BaseFeatures {
        private BaseFeatures() {
        }

        public PointFeatureBuilder createPointFeatureBuilder(Feature edited) {
            return adoptNew(new PointFeatureBuilder());
        }
    }

    /** Builder factories take the feature to edit; only null (a new feature) is used. */
    public final class Features {
        private Features() {
        }

        /**
         * The edited argument is ignored here and in every factory below, so passing a feature
         * still gives a blank builder; NX would load that feature's parameters for editing.
         */
        public ExtrudeBuilder createExtrudeBuilder(Feature edited) {
            return adoptNew(new ExtrudeBuilder());
        }

        public RevolveBuilder createRevolveBuilder(Feature edited) {
            return adoptNew(new RevolveBuilder());
        }

        public MirrorBuilder createMirrorBuilder(Feature edited) {
            return adoptNew(new MirrorBuilder());
        }

        public ThroughCurvesBuilder createThroughCurvesBuilder(Feature edited) {
            return adoptNew(new ThroughCurvesBuilder());
        }

        public PatternFeatureBuilder createPatternFeatureBuilder(Feature edited) {
            return adoptNew(new PatternFeatureBuilder());
        }

        public DatumAxisBuilder createDatumAxisBuilder(Feature edited) {
            return adoptNew(new DatumAxisBuilder());
        }

        public DatumPlaneBuilder createDatumPlaneBuilder(Feature edited) {
            return adoptNew(new DatumPlaneBuilder());
        }

        public BooleanBuilder createBooleanBuilderUsingCollector(Feature edited) {
            return adoptNew(new BooleanBuilder());
        }

        public EdgeBlendBuilder createEdgeBlendBuilder(Feature edited) {
            return adoptNew(new EdgeBlendBuilder());
        }

        public ChamferBuilder createChamferBuilder(Feature edited) {
            return adoptNew(new ChamferBuilder());
        }

        public ShellBuilder createShellBuilder(Feature edited) {
            return adoptNew(new ShellBuilder());
        }

        public HolePackageBuilder createHolePackageBuilder(Feature edited) {
            return adoptNew(new HolePackageBuilder());
        }

        public DraftBuilder createDraftBuilder(Feature edited) {
            return adoptNew(new DraftBuilder());
        }

        public SweptBuilder createSweptBuilder(Feature edited) {
            return adoptNew(new SweptBuilder());
        }

        public SketchSplineBuilder createSketchSplineBuilder(Feature edited) {
            return adoptNew(new SketchSplineBuilder());
        }

        public ColorFeatureBuilder createColorFeatureBuilder() {
            return adoptNew(new ColorFeatureBuilder());
        }

        /** The live features in creation order. */
        public Feature[] getFeatures() {
            return features.toArray(new Feature[0]);
        }

        /** The live feature with this journal identifier, or null. */
        public Feature findObject(String journalIdentifier) {
            // Returning null when nothing matches differs from NX, whose findObject throws an
            // NXException when no object has the identifier.
            for (Feature f : features) {
                if (journalIdentifier.equals(f.journalId())) {
                    return f;
                }
            }
            return null;
        }
    }

    public final class Planes {
        private Planes() {
        }

        public Plane createPlane(Point3d origin, Vector3d normal, SmartObject.UpdateOption option) {
            Plane p = adoptNew(new Plane());
            p.origin = Geom.copy(origin);
            p.normal = Geom.unit(normal);
            return p;
        }
    }

    public final class Directions {
        private Directions() {
        }

        public Direction createDirection(Point3d origin, Vector3d vector, SmartObject.UpdateOption option) {
            return direction(Geom.copy(origin), new Vector3d(vector.x, vector.y, vector.z));
        }

        public Direction createDirection(DatumAxis axis, Sense sense, SmartObject.UpdateOption option) {
            Direction d = direction(Geom.copy(axis.origin), signed(axis.direction, sense));
            d.record("axis", axis);
            d.record("sense", sense);
            return d;
        }

        /** Along the sketch's normal (its Z axis). */
        public Direction createDirection(Sketch sketch, Sense sense, SmartObject.UpdateOption option) {
            Direction d = direction(Geom.copy(sketch.origin), signed(Geom.row(sketch.axes, 2), sense));
            d.record("sketch", sketch);
            d.record("sense", sense);
            return d;
        }

        /** Along the face's normal (zero while the face carries no geometry). */
        public Direction createDirection(Face face, Sense sense, SmartObject.UpdateOption option) {
            Point3d origin = face.point != null ? Geom.copy(face.point) : new Point3d(0, 0, 0);
            Vector3d normal = face.normal != null ? face.normal : new Vector3d(0, 0, 0);
            Direction d = direction(origin, signed(normal, sense));
            d.record("face", face);
            d.record("sense", sense);
            return d;
        }

        private Vector3d signed(Vector3d v, Sense sense) {
            return Geom.scale(v, sense == Sense.REVERSE ? -1 : 1);
        }

        private Direction direction(Point3d origin, Vector3d vector) {
            Direction d = adoptNew(new Direction());
            d.origin = origin;
            d.vector = vector;
            return d;
        }
    }

    public final class Axes {
        private Axes() {
        }

        public Axis createAxis(Point point, Direction direction, SmartObject.UpdateOption option) {
            Axis a = adoptNew(new Axis());
            a.record("point", point);
            a.record("direction", direction);
            return a;
        }
    }

    public final class Sketches {
        private Sketches() {
        }

        public SketchInPlaceBuilder createSketchInPlaceBuilder2(Sketch edited) {
            return adoptNew(new SketchInPlaceBuilder());
        }
    }

    public final class Xforms {
        private Xforms() {
        }

        /**
         * A frame on the plane: Z along its normal, X along xDirection laid into the plane,
         * origin at point. The remaining arguments are recorded as given.
         */
        public Xform createXformByPlaneXDirPoint(DatumPlane plane, Direction xDirection, Point point,
                SmartObject.UpdateOption option, double factor, boolean flag1, boolean flag2) {
            Vector3d z = plane != null ? Geom.unit(plane.normal) : new Vector3d(0, 0, 1);
            Vector3d x = xDirection != null ? xDirection.vector : new Vector3d(1, 0, 0);
            x = Geom.add(x, Geom.scale(z, -Geom.dot(x, z)));
            x = Geom.length(x) < 1e-12 ? Geom.perpendicular(z) : Geom.unit(x);
            Xform xform = adoptNew(new Xform());
            xform.axes = Geom.rows(x, Geom.cross(z, x), z);
            xform.origin = point != null ? Geom.copy(point.at)
                    : plane != null ? Geom.copy(plane.origin) : new Point3d(0, 0, 0);
            xform.record("plane", plane);
            xform.record("xDirection", xDirection);
            xform.record("point", point);
            xform.record("factor", factor);
            xform.record("flag1", flag1);
            xform.record("flag2", flag2);
            return xform;
        }
    }

    public final class CoordinateSystems {
        private CoordinateSystems() {
        }

        public CartesianCoordinateSystem createCoordinateSystem(Xform xform, SmartObject.UpdateOption option) {
            CartesianCoordinateSystem c = adoptNew(new CartesianCoordinateSystem());
            c.origin = Geom.copy(xform.origin);
            c.axes = Geom.copy(xform.axes);
            c.record("xform", xform);
            return c;
        }
    }

    public final class Sections {
        private Sections() {
        }

        public Section createSection(double chainingTolerance, double distanceTolerance, double angleTolerance) {
            Section s = adoptNew(new Section());
            s.record("chainingTolerance", chainingTolerance);
            s.record("distanceTolerance", distanceTolerance);
            s.record("angleTolerance", angleTolerance);
            return s;
        }
    }

    public final class ScRuleFactory {
        private ScRuleFactory() {
        }

        public CurveFeatureRule createRuleCurveFeature(Feature[] features) {
            return adoptNew(new CurveFeatureRule(features));
        }

        public BodyDumbRule createRuleBodyDumb(Body[] bodies, boolean includeSheetBodies) {
            return adoptNew(new BodyDumbRule(bodies, includeSheetBodies));
        }

        public EdgeMultipleSeedTangentRule createRuleEdgeMultipleSeedTangent(Edge[] seedEdges, double angleTolerance,
                boolean hasSameConvexity) {
            return adoptNew(new EdgeMultipleSeedTangentRule(seedEdges, angleTolerance, hasSameConvexity));
        }

        public FaceTangentRule createRuleFaceTangent(Face seedFace, Face[] boundaryFaces, double angleTolerance) {
            return adoptNew(new FaceTangentRule(seedFace, boundaryFaces, angleTolerance));
        }

        public CurveDumbRule createRuleCurveDumbFromPoints(Point[] points) {
            return adoptNew(new CurveDumbRule("points", points));
        }

        public FaceDumbRule createRuleFaceDumb(Face[] faces) {
            return adoptNew(new FaceDumbRule(faces));
        }

        public CurveDumbRule createRuleCurveDumb(Curve[] curves) {
            return adoptNew(new CurveDumbRule("curves", curves));
        }

        public EdgeDumbRule createRuleEdgeDumb(Edge[] edges) {
            return adoptNew(new EdgeDumbRule(edges));
        }
    }

    public final class ScCollectors {
        private ScCollectors() {
        }

        public ScCollector createCollector() {
            return adoptNew(new ScCollector());
        }
    }

    public final class Bodies {
        private Bodies() {
        }

        public TaggedObjectCollection.Iterator iterator() {
            return new TaggedObjectCollection.Iterator(new ArrayList<Object>(bodies));
        }

        /** The live body with this journal identifier (its creating feature's), or null. */
        public Body findObject(String journalIdentifier) {
            // As with features, a miss gives null in this stub, where NX throws an NXException.
            for (Body b : bodies) {
                if (journalIdentifier.equals(b.journalId())) {
                    return b;
                }
            }
            return null;
        }
    }

    /** Curves are kept with the data they are given (model coordinates). */
    public final class Curves {
        private Curves() {
        }

        public Line createLine(Point3d start, Point3d end) {
            Line line = new Line();
            line.start = Geom.copy(start);
            line.end = Geom.copy(end);
            Kernel.register(Part.this, line, "LINE");
            return line;
        }

        /** An arc about center in the plane of matrix's X and Y axes; angles in radians from X. */
        public Arc createArc(Point3d center, NXMatrix matrix, double radius, double startAngle, double endAngle) {
            Arc arc = new Arc();
            arc.center = Geom.copy(center);
            arc.matrix = new NXMatrix(matrix == null ? Geom.identity() : matrix.element);
            arc.radius = radius;
            arc.startAngle = startAngle;
            arc.endAngle = endAngle;
            Kernel.register(Part.this, arc, "ARC");
            return arc;
        }

        /** An ellipse in matrix's plane, its first radius along X turned by rotationAngle (radians). */
        public Ellipse createEllipse(Point3d center, double majorRadius, double minorRadius, double startAngle,
                double endAngle, double rotationAngle, NXMatrix matrix) {
            Ellipse e = new Ellipse();
            e.center = Geom.copy(center);
            e.majorRadius = majorRadius;
            e.minorRadius = minorRadius;
            e.startAngle = startAngle;
            e.endAngle = endAngle;
            e.rotationAngle = rotationAngle;
            e.matrix = new NXMatrix(matrix == null ? Geom.identity() : matrix.element);
            Kernel.register(Part.this, e, "ELLIPSE");
            return e;
        }
    }
}
