// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nxopen.features.Feature;

/**
 * The edges and faces of an extruded body, and the tangent chains the tangent rules follow
 * over them. Only extrudes make topology: each section curve is swept along the extrude
 * direction between the start and end limits.
 */
final class Topology {
    private static final double SAME_POINT = 1e-6;

    private Topology() {
    }

    /**
     * For each curve a bottom and a top edge of its kind; a LINEAR edge along the direction at
     * each line end (one per distinct point); bottom and top PLANAR faces; a PLANAR side face per
     * line and a CYLINDRICAL side face per arc or circle.
     */
    static void extrude(Feature feature, Body body, List<NXObject> curves, Vector3d direction, double start,
            double end) {
        Vector3d d = Geom.unit(direction);
        Vector3d down = Geom.scale(d, Double.isNaN(start) ? 0 : start);
        Vector3d up = Geom.scale(d, Double.isNaN(end) ? 0 : end);
        Vector3d capNormal = capNormal(curves, d);
        Face bottom = face(body, feature, Face.FaceType.PLANAR, null, Geom.scale(capNormal, -1), 0);
        Face top = face(body, feature, Face.FaceType.PLANAR, null, capNormal, 0);
        List<Edge> verticals = new ArrayList<>();
        for (NXObject o : curves) {
            if (!(o instanceof Curve)) {
                continue;
            }
            Curve c = (Curve) o;
            Edge.EdgeType type = c instanceof Line ? Edge.EdgeType.LINEAR
                    : c instanceof Arc ? Edge.EdgeType.CIRCULAR
                    : c instanceof Ellipse ? Edge.EdgeType.ELLIPTICAL : Edge.EdgeType.SPLINE;
            Edge low = edge(body, feature, type, moved(c, down));
            Edge high = edge(body, feature, type, moved(c, up));
            bottom.edges.add(low);
            top.edges.add(high);
            if (bottom.point == null) {
                bottom.point = Geom.copy(low.vertex1);
                top.point = Geom.copy(high.vertex1);
            }
            // Only lines and arcs get a side face here, so ellipse and spline sections leave the
            // side open, whereas an NX extrude makes a side face from every section curve.
            Face side = null;
            if (c instanceof Line) {
                Vector3d along = Geom.minus(((Line) c).end, ((Line) c).start);
                side = face(body, feature, Face.FaceType.PLANAR, low.vertex1, Geom.unit(Geom.cross(along, d)), 0);
            } else if (c instanceof Arc) {
                Arc arc = (Arc) c;
                side = face(body, feature, Face.FaceType.CYLINDRICAL, Geom.plus(arc.center, down), d, arc.radius);
            }
            if (side != null) {
                side.edges.add(low);
                side.edges.add(high);
            }
            for (double t : new double[] {0, 1}) {
                Point3d p = c.pointAt(t);
                Edge vertical = find(verticals, Geom.plus(p, down));
                // Vertical edges come only from line ends, so where arcs, ellipses or splines meet
                // each other no edge is made, although in NX two side faces that meet share an
                // edge.
                if (vertical == null && c instanceof Line) {
                    Line line = new Line();
                    line.start = Geom.plus(p, down);
                    line.end = Geom.plus(p, up);
                    vertical = edge(body, feature, Edge.EdgeType.LINEAR, line);
                    verticals.add(vertical);
                }
                if (vertical != null && side != null && !side.edges.contains(vertical)) {
                    side.edges.add(vertical);
                }
            }
        }
        // An arc met before the line that makes the vertical edge at its end gets that edge too.
        for (Face f : body.faces) {
            if (f.creator == feature && f.type == Face.FaceType.CYLINDRICAL) {
                for (Edge vertical : verticals) {
                    Edge low = f.edges.get(0);
                    boolean atEnd = same(low.vertex1, vertical.vertex1) || same(low.vertex2, vertical.vertex1);
                    if (atEnd && !f.edges.contains(vertical)) {
                        f.edges.add(vertical);
                    }
                }
            }
        }
    }

    /** The sketch normal of the first sketched curve, turned along d; d when there is none. */
    private static Vector3d capNormal(List<NXObject> curves, Vector3d d) {
        for (NXObject o : curves) {
            if (o instanceof Curve && ((Curve) o).sketch != null) {
                Vector3d n = Geom.unit(Geom.row(((Curve) o).sketch.axes, 2));
                double along = Geom.dot(n, d);
                if (Math.abs(along) > 1e-9) {
                    return along < 0 ? Geom.scale(n, -1) : n;
                }
            }
        }
        return d;
    }

    /** A copy of the curve moved by offset (model coordinates, in no sketch). */
    private static Curve moved(Curve c, Vector3d offset) {
        if (c instanceof Line) {
            Line line = new Line();
            line.start = Geom.plus(((Line) c).start, offset);
            line.end = Geom.plus(((Line) c).end, offset);
            return line;
        }
        if (c instanceof Arc) {
            Arc from = (Arc) c;
            Arc arc = new Arc();
            arc.center = Geom.plus(from.center, offset);
            arc.matrix = new NXMatrix(from.matrix.element);
            arc.radius = from.radius;
            arc.startAngle = from.startAngle;
            arc.endAngle = from.endAngle;
            return arc;
        }
        if (c instanceof Ellipse) {
            Ellipse from = (Ellipse) c;
            Ellipse e = new Ellipse();
            e.center = Geom.plus(from.center, offset);
            e.majorRadius = from.majorRadius;
            e.minorRadius = from.minorRadius;
            e.startAngle = from.startAngle;
            e.endAngle = from.endAngle;
            e.rotationAngle = from.rotationAngle;
            e.matrix = new NXMatrix(from.matrix.element);
            return e;
        }
        FitSpline spline = new FitSpline();
        if (c instanceof FitSpline) {
            for (Point3d p : ((FitSpline) c).fitPoints) {
                spline.fitPoints.add(Geom.plus(p, offset));
            }
        }
        return spline;
    }

    private static Edge edge(Body body, Feature creator, Edge.EdgeType type, Curve curve) {
        Edge e = new Edge();
        e.body = body;
        e.creator = creator;
        e.type = type;
        e.curve = curve;
        e.vertex1 = curve.pointAt(0);
        e.vertex2 = curve.pointAt(1);
        TaggedObject.Kernel.register(body.part, e, "EDGE");
        body.edges.add(e);
        return e;
    }

    private static Face face(Body body, Feature creator, Face.FaceType type, Point3d point, Vector3d normal,
            double radius) {
        Face f = new Face();
        f.body = body;
        f.creator = creator;
        f.type = type;
        f.point = Geom.copy(point);
        f.normal = normal;
        f.radius = radius;
        TaggedObject.Kernel.register(body.part, f, "FACE");
        body.faces.add(f);
        return f;
    }

    private static Edge find(List<Edge> edges, Point3d start) {
        for (Edge e : edges) {
            if (same(e.vertex1, start)) {
                return e;
            }
        }
        return null;
    }

    private static boolean same(Point3d a, Point3d b) {
        return a != null && b != null && Geom.length(Geom.minus(a, b)) < SAME_POINT;
    }

    /** The seeds and the edges of their bodies that continue them tangentially, transitively. */
    static List<Object> edgeChain(List<?> seeds, double angleToleranceDegrees) {
        Set<Edge> chain = new LinkedHashSet<>();
        List<Edge> todo = new ArrayList<>();
        for (Object o : seeds) {
            if (o instanceof Edge && chain.add((Edge) o)) {
                todo.add((Edge) o);
            }
        }
        double cos = Math.cos(Math.toRadians(angleToleranceDegrees));
        while (!todo.isEmpty()) {
            Edge e = todo.remove(todo.size() - 1);
            if (e.body == null) {
                continue;
            }
            for (Edge other : e.body.edges) {
                if (!chain.contains(other) && tangentAtSharedVertex(e, other, cos)) {
                    chain.add(other);
                    todo.add(other);
                }
            }
        }
        return new ArrayList<Object>(chain);
    }

    private static boolean tangentAtSharedVertex(Edge a, Edge b, double cos) {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                if (same(i == 0 ? a.vertex1 : a.vertex2, j == 0 ? b.vertex1 : b.vertex2)
                        && Math.abs(Geom.dot(tangent(a, i), tangent(b, j))) >= cos) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The unit tangent of an edge at its vertex 1 (end 0) or vertex 2 (end 1). */
    private static Vector3d tangent(Edge e, int end) {
        Vector3d t = e.curve != null ? e.curve.tangentAt(end) : Geom.minus(e.vertex2, e.vertex1);
        return Geom.unit(t);
    }

    /**
     * The seed face and the faces of its body that meet it tangentially across a shared edge,
     * transitively, not crossing the boundary faces.
     */
    static List<Object> faceChain(Face seed, List<?> boundary, double angleToleranceDegrees) {
        Set<Face> chain = new LinkedHashSet<>();
        if (seed == null) {
            return new ArrayList<>();
        }
        chain.add(seed);
        List<Face> todo = new ArrayList<>(chain);
        double cos = Math.cos(Math.toRadians(angleToleranceDegrees));
        while (!todo.isEmpty()) {
            Face f = todo.remove(todo.size() - 1);
            if (f.body == null) {
                continue;
            }
            for (Face other : f.body.faces) {
                if (chain.contains(other) || (boundary != null && boundary.contains(other))) {
                    continue;
                }
                for (Edge shared : f.edges) {
                    if (other.edges.contains(shared)) {
                        Point3d mid = shared.curve != null ? shared.curve.pointAt(0.5) : shared.vertex1;
                        if (Math.abs(Geom.dot(normalAt(f, mid), normalAt(other, mid))) >= cos) {
                            chain.add(other);
                            todo.add(other);
                        }
                        break;
                    }
                }
            }
        }
        return new ArrayList<Object>(chain);
    }

    /** A planar face's normal, or a cylindrical face's radial direction at p. */
    private static Vector3d normalAt(Face f, Point3d p) {
        Vector3d n = Geom.unit(f.normal);
        if (f.type != Face.FaceType.CYLINDRICAL) {
            return n;
        }
        Vector3d offset = Geom.minus(p, f.point);
        return Geom.unit(Geom.add(offset, Geom.scale(n, -Geom.dot(offset, n))));
    }
}
