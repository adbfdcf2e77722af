/*
 * Turns a serialized geometry description (line, circle, arc, ellipse, elliptical arc, B-spline
 * curve, plane or cylinder) into the matching NX Edge or Face of a body feature. getTopology reads
 * the description's type and feature id and picks the owning feature, following a hole down to the
 * feature it sits on. It first searches that feature's body and then every other feature that has
 * result features, and throws if none matches. findTopologyOnFeature dispatches on the type to one
 * isThat* matcher per kind. Each matcher checks the NX edge or face type first, then compares
 * geometry read through the UF session with the description, mostly within 0.01 in coordinates.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.bean.BeanUtil;

import com.valrelin.nxopen.dto.Feature;
import com.valrelin.nxopen.dto.Hole;
import com.valrelin.nxopen.dto.Point;
import com.valrelin.nxopen.dto.topo.Arc;
import com.valrelin.nxopen.dto.topo.BSplineCurve;
import com.valrelin.nxopen.dto.topo.Circle;
import com.valrelin.nxopen.dto.topo.Ellipse;
import com.valrelin.nxopen.dto.topo.EllipseArc;
import com.valrelin.nxopen.dto.topo.Line;
import com.valrelin.nxopen.dto.topo.Plane;
import com.valrelin.nxopen.dto.topo.TopoGeometry;
import com.valrelin.nxopen.enums.SequenceType;
import com.valrelin.nxopen.enums.TopologyType;

import java.util.Map;

import nxopen.Edge;
import nxopen.Face;
import nxopen.Point3d;
import nxopen.SessionFactory;
import nxopen.Tag;
import nxopen.UFSession;
import nxopen.features.BodyFeature;
import nxopen.uf.UFEval;
import nxopen.uf.UFModeling;
import nxopen.uf.UFVariant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless helper holding only static methods and a logger, so any thread that may call NX can
 * use it without setup.
 */
public class TopologyUtil {
    private static final Logger log = LoggerFactory.getLogger(TopologyUtil.class);
    /**
     * 通过构造的几何获取nx拓扑对象
     * topoGeometry Object  构造的几何
     * featureMap Map<String, Feature> 特征map
     */
    public static Object getTopology(Object topoGeometry, Map<String, Feature> featureMap) throws Exception {
        // The raw object is copied onto the base DTO only to read its type and feature id; each
        // branch of findTopologyOnFeature copies it again into its own shape class for the
        // specific fields.
        TopoGeometry topoGeometryDTO = BeanUtil.copyProperties(topoGeometry, TopoGeometry.class);
        // An unknown or absent feature id leaves primary null, in which case findTopologyOnFeature
        // returns null at once and the fallback scan over all features does the work.
        Feature primary = featureMap.get(topoGeometryDTO.getFeatureId());
        if (primary != null) {
            // A hole's body is searched on the feature it ultimately sits on. Every id along that
            // chain must be present in featureMap and must end at a non-hole feature; otherwise
            // getHoleTopFeature dereferences null or the recursion never ends.
            if (SequenceType.HOLE.equals(primary.getType())) {
                String holeTopFeature = getHoleTopFeature(primary.getId(), featureMap);
                primary = featureMap.get(holeTopFeature);
            }
        }
        // The preferred feature is searched before any other, so an identical edge on a second
        // body can only be returned when the preferred one has no match.
        Object found = findTopologyOnFeature(topoGeometry, topoGeometryDTO, primary);
        if (found != null) {
            return found;
        }
        if (featureMap != null) {
            for (Feature candidate : featureMap.values()) {
                // primary is skipped by identity because it was already searched above.
                if (candidate == null || candidate == primary) {
                    continue;
                }
                // Features with no result features cannot hold a body, so they are passed over
                // before any NX calls are made.
                if (candidate.getResultFeatures() == null || candidate.getResultFeatures().isEmpty()) {
                    continue;
                }
                // Candidates are tried in the map's iteration order, and the first feature whose
                // body yields a match decides the result.
                found = findTopologyOnFeature(topoGeometry, topoGeometryDTO, candidate);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when no feature matches, which includes a type that findTopologyOnFeature does
        // not handle.
        log.error("异常,未找到指定线或者面");
        throw new Exception("no edge or face found");
    }

    /**
     * Only the first result feature is examined, and only when it is a BodyFeature; edges or faces
     * are scanned in the order NX returns them and the first match is returned. Null means no
     * match, no usable body, or an unhandled type.
     */
    private static Object findTopologyOnFeature(Object topoGeometry, TopoGeometry topoGeometryDTO, Feature feature) throws Exception {
        if (feature == null || feature.getResultFeatures() == null || feature.getResultFeatures().isEmpty()) {
            return null;
        }
        if (!(feature.getResultFeatures().get(0) instanceof BodyFeature)) {
            return null;
        }
        BodyFeature bodyFeature = (BodyFeature) feature.getResultFeatures().get(0);
        if (TopologyType.LINE.equals(topoGeometryDTO.getType())) {
            // Each matcher receives a DTO of its own shape class, filled from the same raw object.
            Line line = BeanUtil.copyProperties(topoGeometry, Line.class);
            for (Edge edge : bodyFeature.getEdges()) {
                if (isThatLine(edge, line)) {
                    return edge;
                }
            }
        } else if (TopologyType.CIRCLE.equals(topoGeometryDTO.getType())) {
            Circle circle = BeanUtil.copyProperties(topoGeometry, Circle.class);
            for (Edge edge : bodyFeature.getEdges()) {
                if (isThatCircle(edge, circle)) {
                    return edge;
                }
            }
        } else if (TopologyType.ARC.equals(topoGeometryDTO.getType())) {
            Arc arc = BeanUtil.copyProperties(topoGeometry, Arc.class);
            for (Edge edge : bodyFeature.getEdges()) {
                if (isThatArc(edge, arc)) {
                    return edge;
                }
            }
        } else if (TopologyType.ELLIPSE.equals(topoGeometryDTO.getType())) {
            Ellipse ellipse = BeanUtil.copyProperties(topoGeometry, Ellipse.class);
            for (Edge edge : bodyFeature.getEdges()) {
                if (isThatEllipse(edge, ellipse)) {
                    return edge;
                }
            }
        } else if (TopologyType.ELLIPSE_ARC.equals(topoGeometryDTO.getType())) {
            EllipseArc ellipseArc = BeanUtil.copyProperties(topoGeometry, EllipseArc.class);
            for (Edge edge : bodyFeature.getEdges()) {
                if (isThatEllipseArc(edge, ellipseArc)) {
                    return edge;
                }
            }
        } else if (TopologyType.B_SPLINE_CURVE.equals(topoGeometryDTO.getType())) {
            BSplineCurve bSplineCurve = BeanUtil.copyProperties(topoGeometry, BSplineCurve.class);
            for (Edge edge : bodyFeature.getEdges()) {
                if (isThatBSplineCurve(edge, bSplineCurve)) {
                    return edge;
                }
            }
        } else if (TopologyType.PLANE.equals(topoGeometryDTO.getType())) {
            Plane plane = BeanUtil.copyProperties(topoGeometry, Plane.class);
            for (Face face : bodyFeature.getFaces()) {
                if (isThatPlane(face, plane)) {
                    return face;
                }
            }
        } else if (TopologyType.CYLINDER_SURFACE.equals(topoGeometryDTO.getType())) {
            // The cylinder branch passes the raw object because isThatCylindrical reads it as a
            // Circle itself.
            for (Face face : bodyFeature.getFaces()) {
                if (isThatCylindrical(face, topoGeometry)) {
                    return face;
                }
            }
        }
        return null;
    }


    /**
     * Recurses through each hole's getFeatureId until it reaches a feature that is not a hole and
     * returns that feature's id. Example: hole H2 placed on hole H1, which sits on block B, yields
     * B's id after two recursive calls.
     */
    private static String getHoleTopFeature(String featureId, Map<String, Feature> featureMap) {
        if (featureMap.get(featureId) != null) {
            if (SequenceType.HOLE.equals(featureMap.get(featureId).getType())) {
                return getHoleTopFeature(((Hole) featureMap.get(featureId)).getFeatureId(), featureMap);
            }
        }
        return featureMap.get(featureId).getId();
    }

    /**
     * A straight edge matches when its two vertices equal the line's endpoints in either order, so
     * the line's direction does not matter.
     */
    private static boolean isThatLine(Edge edge, Line line) throws Exception {
        if (Edge.EdgeType.LINEAR.equals(edge.solidEdgeType())) {
            // vertex1 and vertex2 of a linear edge are its two end vertices.
            nxopen.Point3d vertex1 = edge.getVertices().vertex1;
            nxopen.Point3d vertex2 = edge.getVertices().vertex2;
            Point startPointEdge = new Point(vertex1.x, vertex1.y, vertex1.z);
            Point endPointEdge = new Point(vertex2.x, vertex2.y, vertex2.z);
            Point startPointLine = new Point(line.getX1(), line.getY1(), line.getZ1());
            Point endPointLine = new Point(line.getX2(), line.getY2(), line.getZ2());
            if (isSamePoint(startPointEdge, startPointLine) && isSamePoint(endPointEdge, endPointLine)) {
                return true;
            }
            if (isSamePoint(startPointEdge, endPointLine) && isSamePoint(endPointEdge, startPointLine)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A circular edge matches when its center is within 0.01 on each axis, its radius differs by
     * less than 0.01 and its plane is parallel to vDir. Example: NX radius 5.004 against 5 passes;
     * 5.02 fails.
     */
    private static boolean isThatCircle(Edge edge, Circle circle) throws Exception {
        if (Edge.EdgeType.CIRCULAR.equals(edge.solidEdgeType())) {
            // The UF session is fetched from SessionFactory on every call rather than kept in a
            // field.
            UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
            Tag tag = edge.tag();
            UFEval eval = theUfSession.eval();
            UFVariant ufVariant = eval.initialize(tag);
            // The evaluator reports the arc's center, radius and the xAxis and yAxis of its plane,
            // which isParallelNormal turns into a normal.
            UFEval.Arc arc = eval.askArc(ufVariant);
            double[] center = arc.center;
            double radius = arc.radius;
            Point centerPoint = new Point(center[0], center[1], center[2]);
            if (isSamePoint(centerPoint, circle.getCenter()) && Math.abs(radius - circle.getRadius()) < 0.01) {
                // Orientation is tested last, after the cheaper center and radius checks have
                // already passed.
                return isParallelNormal(arc.xAxis, arc.yAxis, circle.getVDir());
            }
        }
        return false;
    }

    /**
     * Runs the same center, radius and plane tests as isThatCircle, then additionally requires the
     * edge's vertices to equal the arc's start and end in either order; this tells apart several
     * arcs on one circle.
     */
    private static boolean isThatArc(Edge edge, Arc arcDTO) throws Exception {
        if (Edge.EdgeType.CIRCULAR.equals(edge.solidEdgeType())) {
            UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
            Tag tag = edge.tag();
            UFEval eval = theUfSession.eval();
            UFVariant ufVariant = eval.initialize(tag);
            UFEval.Arc arc = eval.askArc(ufVariant);
            double[] center = arc.center;
            double radius = arc.radius;
            Point centerPoint = new Point(center[0], center[1], center[2]);
            if (!isSamePoint(centerPoint, arcDTO.getCenter()) || !(Math.abs(radius - arcDTO.getRadius()) < 0.01)
                || !isParallelNormal(arc.xAxis, arc.yAxis, arcDTO.getVDir())) {
                return false;
            }
            nxopen.Point3d vertex1 = edge.getVertices().vertex1;
            nxopen.Point3d vertex2 = edge.getVertices().vertex2;
            Point startPointEdge = new Point(vertex1.x, vertex1.y, vertex1.z);
            Point endPointEdge = new Point(vertex2.x, vertex2.y, vertex2.z);
            Point startPointArc = new Point(arcDTO.getStart().getX(), arcDTO.getStart().getY(), arcDTO.getStart().getZ());
            Point endPointArc = new Point(arcDTO.getEnd().getX(), arcDTO.getEnd().getY(), arcDTO.getEnd().getZ());
            if (isSamePoint(startPointEdge, startPointArc) && isSamePoint(endPointEdge, endPointArc)) {
                return true;
            }
            if (isSamePoint(startPointEdge, endPointArc) && isSamePoint(endPointEdge, startPointArc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An elliptical edge matches when center, plane, both semi-axes and the in-plane direction of
     * the major axis all agree with the description.
     */
    private static boolean isThatEllipse(Edge edge, Ellipse ellipseDTO) throws Exception {
        if (Edge.EdgeType.ELLIPTICAL.equals(edge.solidEdgeType())) {
            UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
            Tag tag = edge.tag();
            UFEval eval = theUfSession.eval();
            UFVariant ufVariant = eval.initialize(tag);
            UFEval.Ellipse ellipse = eval.askEllipse(ufVariant);
            double[] center = ellipse.center;
            Point centerPoint = new Point(center[0], center[1], center[2]);
            if (!isSamePoint(centerPoint, ellipseDTO.getCenter())) {
                return false;
            }
            double[] xAxis = ellipse.xAxis;
            double[] yAxis = ellipse.yAxis;
            if (!isParallelNormal(ellipse.xAxis, ellipse.yAxis, ellipseDTO.getVDir())) {
                return false;
            }
            double major = ellipse.major;
            double minor = ellipse.minor;
            // The semi-axes must match within 0.01, as a circle's radius does, but rx and ry may
            // come in either order.
            if ((Math.abs(major - ellipseDTO.getRx()) >= 0.01 || Math.abs(minor - ellipseDTO.getRy()) >= 0.01)
                && (Math.abs(major - ellipseDTO.getRy()) >= 0.01 || Math.abs(minor - ellipseDTO.getRx()) >= 0.01)) {
                return false;
            }
            // 按角度在椭圆平面内求主轴方向，再与NX主轴比较
            double[] normal = cross(xAxis, yAxis);
            // The angle turns about vDir, so the plane normal takes vDir's sense: an ellipse
            // modelled with the opposite normal is the same curve.
            if (dot(normal, new double[] {ellipseDTO.getVDir().getX(), ellipseDTO.getVDir().getY(), ellipseDTO.getVDir().getZ()}) < 0) {
                normal = new double[] {-normal[0], -normal[1], -normal[2]};
            }
            // The in-plane reference x direction is world X projected onto the ellipse plane, or
            // world Y when the plane normal lies nearly along X (projected length under 0.1).
            // Example: normal (0,0,1) gives projectX (1,0,0) and projectY (0,1,0); normal (1,0,0)
            // projects X to (0,0,0), so Y gives projectX (0,1,0) and projectY (0,0,1).
            double[] referenceX = new double[] {1.0, 0.0, 0.0};
            double[] referenceY = new double[] {0.0, 1.0, 0.0};
            // projectOnPlane subtracts d times the normal, which removes the normal component
            // fully only when the normal has unit length.
            double[] projectX = projectOnPlane(referenceX, normal);
            if (vectorLength(projectX) < 0.1) {
                projectX = projectOnPlane(referenceY, normal);
            }
            projectX = normalize(projectX);
            double[] projectY = cross(normal, projectX);
            // The angle is in radians, measured from projectX toward projectY about the oriented
            // normal.
            double cosA = Math.cos(ellipseDTO.getAngle());
            double sinA = Math.sin(ellipseDTO.getAngle());
            double[] jsonMajorDir = new double[] {
                cosA * projectX[0] + sinA * projectY[0],
                cosA * projectX[1] + sinA * projectY[1],
                cosA * projectX[2] + sinA * projectY[2]
            };
            // jsonMajorDir has unit length, so the dot with NX's major axis is the cosine between
            // them.
            double dot = dot(jsonMajorDir, xAxis);
            // Either sign is accepted, since a major axis and its reverse describe the same
            // ellipse. Example: 8 degrees apart gives cos 0.9903 and passes; 9 degrees gives
            // 0.9877 and fails.
            return Math.abs(Math.abs(dot) - 1.0) < 0.01;
        }
        return false;
    }

    /**
     * Same checks as isThatEllipse, followed by the endpoint test used for circular arcs, so only
     * the one stretch of the ellipse with these ends matches.
     */
    private static boolean isThatEllipseArc(Edge edge, EllipseArc ellipseArcDTO) throws Exception {
        if (Edge.EdgeType.ELLIPTICAL.equals(edge.solidEdgeType())) {
            UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
            Tag tag = edge.tag();
            UFEval eval = theUfSession.eval();
            UFVariant ufVariant = eval.initialize(tag);
            UFEval.Ellipse ellipse = eval.askEllipse(ufVariant);
            double[] center = ellipse.center;
            Point centerPoint = new Point(center[0], center[1], center[2]);
            if (!isSamePoint(centerPoint, ellipseArcDTO.getCenter())) {
                return false;
            }
            double[] xAxis = ellipse.xAxis;
            double[] yAxis = ellipse.yAxis;
            if (!isParallelNormal(ellipse.xAxis, ellipse.yAxis, ellipseArcDTO.getVDir())) {
                return false;
            }
            double major = ellipse.major;
            double minor = ellipse.minor;
            // As for the full ellipse, rx and ry may match NX's major and minor in either order.
            if ((Math.abs(major - ellipseArcDTO.getRx()) >= 0.01 || Math.abs(minor - ellipseArcDTO.getRy()) >= 0.01)
                && (Math.abs(major - ellipseArcDTO.getRy()) >= 0.01 || Math.abs(minor - ellipseArcDTO.getRx()) >= 0.01)) {
                return false;
            }
            // 按角度在椭圆平面内求主轴方向，再与NX主轴比较
            double[] normal = cross(xAxis, yAxis);
            // The normal takes vDir's sense so the angle turns the same way as for the full
            // ellipse.
            if (dot(normal, new double[] {ellipseArcDTO.getVDir().getX(), ellipseArcDTO.getVDir().getY(), ellipseArcDTO.getVDir().getZ()}) < 0) {
                normal = new double[] {-normal[0], -normal[1], -normal[2]};
            }
            double[] referenceX = new double[] {1.0, 0.0, 0.0};
            double[] referenceY = new double[] {0.0, 1.0, 0.0};
            double[] projectX = projectOnPlane(referenceX, normal);
            if (vectorLength(projectX) < 0.1) {
                projectX = projectOnPlane(referenceY, normal);
            }
            projectX = normalize(projectX);
            double[] projectY = cross(normal, projectX);
            double cosA = Math.cos(ellipseArcDTO.getAngle());
            double sinA = Math.sin(ellipseArcDTO.getAngle());
            double[] jsonMajorDir = new double[] {
                cosA * projectX[0] + sinA * projectY[0],
                cosA * projectX[1] + sinA * projectY[1],
                cosA * projectX[2] + sinA * projectY[2]
            };
            double dot = dot(jsonMajorDir, xAxis);
            // Endpoints are compared only after the major-axis direction agrees, in either vertex
            // order.
            if (Math.abs(Math.abs(dot) - 1.0) < 0.01) {
                nxopen.Point3d vertex1 = edge.getVertices().vertex1;
                nxopen.Point3d vertex2 = edge.getVertices().vertex2;
                Point startPointEdge = new Point(vertex1.x, vertex1.y, vertex1.z);
                Point endPointEdge = new Point(vertex2.x, vertex2.y, vertex2.z);
                Point startPointArc = new Point(ellipseArcDTO.getStart().getX(), ellipseArcDTO.getStart().getY(), ellipseArcDTO.getStart().getZ());
                Point endPointArc = new Point(ellipseArcDTO.getEnd().getX(), ellipseArcDTO.getEnd().getY(), ellipseArcDTO.getEnd().getZ());
                if (isSamePoint(startPointEdge, startPointArc) && isSamePoint(endPointEdge, endPointArc)) {
                    return true;
                }
                if (isSamePoint(startPointEdge, endPointArc) && isSamePoint(endPointEdge, startPointArc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the two end vertices are compared, in either order; the curve's shape between them is
     * not, so the first spline edge with these ends wins.
     */
    private static boolean isThatBSplineCurve(Edge edge, BSplineCurve bSplineCurve) throws Exception {
        if (edge.solidEdgeType().equals(Edge.EdgeType.SPLINE)) {
            Edge.VerticesData vertices = edge.getVertices();
            Point3d startPoint = vertices.vertex1;
            Point3d endPoint = vertices.vertex2;
            if ((isSamePoint(bSplineCurve.getStart(), new Point(startPoint.x, startPoint.y, startPoint.z)) && isSamePoint(bSplineCurve.getEnd(), new Point(endPoint.x, endPoint.y, endPoint.z)))
                    || (isSamePoint(bSplineCurve.getEnd(), new Point(startPoint.x, startPoint.y, startPoint.z)) && isSamePoint(bSplineCurve.getStart(), new Point(endPoint.x, endPoint.y, endPoint.z)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A planar face matches when its normal is parallel to vDir in either sense and the
     * description's location point lies on the face itself, not just on its infinite plane.
     */
    private static boolean isThatPlane(Face face, Plane planeDTO) throws Exception {
        if (Face.FaceType.PLANAR.equals(face.solidFaceType())) {
            UFSession ufSession = (UFSession)SessionFactory.get("UFSession");
            UFModeling modeling = ufSession.modeling();

            Point vDir = planeDTO.getVDir();
            double[] dtoNormal = new double[] { vDir.getX(),vDir.getY(),vDir.getZ() };

            // For a planar face, the dir returned by askFaceData is used as the face normal.
            UFModeling.AskFaceData askFaceData = modeling.askFaceData(face.tag());
            double[] faceNormal = askFaceData.dir;

            // Comparing the absolute dot with the product of lengths is the same as requiring the
            // absolute cosine to be at least 0.999, about 2.56 degrees, with either orientation
            // passing; a zero vDir gives 0 <= 0 and goes on to the location test.
            double dot = Math.abs(faceNormal[0] * dtoNormal[0] + faceNormal[1] * dtoNormal[1] + faceNormal[2] * dtoNormal[2]);
            double len1 = Math.sqrt(faceNormal[0]*faceNormal[0] + faceNormal[1]*faceNormal[1] + faceNormal[2]*faceNormal[2]);
            double len2 = Math.sqrt(dtoNormal[0]*dtoNormal[0] + dtoNormal[1]*dtoNormal[1] + dtoNormal[2]*dtoNormal[2]);
            double tol = 1e-3;
            if (Math.abs(dot - len1*len2) <= tol*len1*len2) {
                Point inPlanePoint = planeDTO.getLoc();
                // The 0.01 limit is a straight-line distance, not the per-axis box used by
                // isSamePoint.
                return isPointOnFace(face,inPlanePoint,0.01);
            }
        }
        return false;
    }

    /**
     * A cylindrical face matches when any one of its circular edges matches the description read
     * as a Circle, so the center given must be the center of one of the cylinder's boundary
     * circles and the radius its radius.
     */
    private static boolean isThatCylindrical(Face face, Object topoGeometry) throws Exception {
        if (Face.FaceType.CYLINDRICAL.equals(face.solidFaceType())) {
            Edge[] edges = face.getEdges();
            Circle circle = BeanUtil.copyProperties(topoGeometry, Circle.class);
            for (Edge edge : edges) {
                if (Edge.EdgeType.CIRCULAR.equals(edge.solidEdgeType())) {
                    if (isThatCircle(edge, circle)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static double vectorLength(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {
            a[1] * b[2] - a[2] * b[1],
            a[2] * b[0] - a[0] * b[2],
            a[0] * b[1] - a[1] * b[0]
        };
    }

    /**
     * Removes the component along normal, giving the part of vec that lies in the plane.
     */
    private static double[] projectOnPlane(double[] vec, double[] normal) {
        double d = dot(vec, normal);
        return new double[] {
            vec[0] - d * normal[0],
            vec[1] - d * normal[1],
            vec[2] - d * normal[2]
        };
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * A zero-length input divides by zero and gives NaN components; the ellipse code avoids this
     * by switching to world Y when the X projection is short.
     */
    private static double[] normalize(double[] v) {
        double len = vectorLength(v);
        return new double[] { v[0] / len, v[1] / len, v[2] / len };
    }

    /**
     * 判断指定点是否在面上
     * @param face 要检查的面
     * @param point 要检查的点
     * @param tolerance 点到面的距离容差
     * @return 是否在点在面上
     */
    public static boolean isPointOnFace(Face face, Point point, double tolerance) throws Exception {
        // Asks NX for the face point corresponding to the given point and measures the
        // straight-line distance between the two; the tolerance is inclusive.
        UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
        UFModeling modeling = theUfSession.modeling();
        double[] pt = new double[]{point.getX(),point.getY(),point.getZ()};
        UFModeling.AskFaceParmData data = modeling.askFaceParm(face.tag(), pt);
        double[] projPt = data.facePnt;
        double dx = projPt[0] - pt[0];
        double dy = projPt[1] - pt[1];
        double dz = projPt[2] - pt[2];
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
        return dist <= tolerance;
    }

    /**
     * The plane normal is xAxis × yAxis, and it counts as parallel only when its cross product
     * with vDir is within 0.001 times both lengths on every axis, so a rounded or non-unit vDir
     * still matches. Opposite directions pass, and a zero vDir always passes. Example: normal
     * (0,0,1) with vDir (0,0,-2) gives (0,0,0) and matches; vDir (0.0001,0,1) gives cy = 0.0001
     * and matches; vDir (0.01,0,1) gives cy = 0.01 and fails.
     */
    private static boolean isParallelNormal(double[] xAxis, double[] yAxis, Point vDir) {
        double[] normal = new double[] {
            xAxis[1] * yAxis[2] - xAxis[2] * yAxis[1],
            xAxis[2] * yAxis[0] - xAxis[0] * yAxis[2],
            xAxis[0] * yAxis[1] - xAxis[1] * yAxis[0]
        };
        double tx = vDir.getX();
        double ty = vDir.getY();
        double tz = vDir.getZ();
        // Since the cross product's size is |normal|·|vDir|·sin of the angle, the per-axis limit
        // allows an angle of roughly 0.06 to 0.1 degrees.
        double eps = 1e-3 * vectorLength(normal) * Math.sqrt(tx * tx + ty * ty + tz * tz);
        double cx = normal[1] * tz - normal[2] * ty;
        double cy = normal[2] * tx - normal[0] * tz;
        double cz = normal[0] * ty - normal[1] * tx;
        return Math.abs(cx) <= eps && Math.abs(cy) <= eps && Math.abs(cz) <= eps;
    }

    /**
     * Points match when every axis differs by strictly less than 0.01, a box rather than a sphere.
     * Example: (0,0,0) and (0.009,0.009,0.009) match although they are about 0.0156 apart, while
     * (0.02,0,0) does not.
     */
    private static boolean isSamePoint(Point p1, Point p2) {
        double tolerance = 0.01;
        if (Math.abs(p1.getX() - p2.getX()) < tolerance &&
            Math.abs(p1.getY() - p2.getY()) < tolerance &&
            Math.abs(p1.getZ() - p2.getZ()) < tolerance) {
            return true;
        }
        return false;
    }

}
