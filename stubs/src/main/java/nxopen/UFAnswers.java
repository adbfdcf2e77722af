// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import nxopen.uf.UF;
import nxopen.uf.UFEval;
import nxopen.uf.UFModeling;
import nxopen.uf.UFVariant;

/** The session's UF evaluators: they answer from the data edges, faces and failures carry. */
final class UFAnswers {
    private UFAnswers() {
    }

    static final UF FAIL_MESSAGES = new UF() {
        @Override
        public String getTranslatedFailMessage(int code) {
            return NXException.messageOf(code);
        }

        @Override
        public String getFailMessage(int code) {
            return NXException.messageOf(code);
        }
    };

    private static final class TagVariant extends UFVariant {
        final TaggedObject object;

        TagVariant(Tag tag) {
            object = tag == null ? null : tag.object;
        }
    }

    /** The curve an edge lies on, or the object itself. */
    private static Object geometry(UFVariant variant) {
        Object o = variant instanceof TagVariant ? ((TagVariant) variant).object : null;
        return o instanceof Edge ? ((Edge) o).curve : o;
    }

    private static double[] xyz(Point3d p) {
        return new double[] {p.x, p.y, p.z};
    }

    private static double[] xyz(Vector3d v) {
        return new double[] {v.x, v.y, v.z};
    }

    static final UFEval EVAL = new UFEval() {
        @Override
        public UFVariant initialize(Tag tag) {
            return new TagVariant(tag);
        }

        @Override
        public UFEval.Arc askArc(UFVariant variant) {
            // A tag that is not an arc, or an edge not lying on one, gives zeroed data in this
            // stub; NX reports an error instead.
            UFEval.Arc data = new UFEval.Arc();
            Object g = geometry(variant);
            if (g instanceof nxopen.Arc) {
                nxopen.Arc arc = (nxopen.Arc) g;
                data.center = xyz(arc.center);
                data.radius = arc.radius;
                data.xAxis = xyz(Geom.row(arc.matrix.element, 0));
                data.yAxis = xyz(Geom.row(arc.matrix.element, 1));
            } else {
                data.center = new double[3];
                data.xAxis = new double[3];
                data.yAxis = new double[3];
            }
            return data;
        }

        @Override
        public UFEval.Ellipse askEllipse(UFVariant variant) {
            UFEval.Ellipse data = new UFEval.Ellipse();
            Object g = geometry(variant);
            if (g instanceof nxopen.Ellipse) {
                nxopen.Ellipse e = (nxopen.Ellipse) g;
                data.center = xyz(e.center);
                data.major = e.majorRadius;
                data.minor = e.minorRadius;
                data.xAxis = xyz(e.axis(0));
                data.yAxis = xyz(e.axis(1));
            } else {
                data.center = new double[3];
                data.xAxis = new double[3];
                data.yAxis = new double[3];
            }
            return data;
        }
    };

    static final UFModeling MODELING = new UFModeling() {
        /** A planar face's normal (a cylindrical face's axis). */
        @Override
        public UFModeling.AskFaceData askFaceData(Tag tag) {
            // Only dir is filled here; NX's face data also gives the face type, point, radii and
            // box.
            UFModeling.AskFaceData data = new UFModeling.AskFaceData();
            Face face = tag != null && tag.object instanceof Face ? (Face) tag.object : null;
            data.dir = face != null && face.normal != null ? xyz(Geom.unit(face.normal)) : new double[3];
            return data;
        }

        /** The point projected onto the face's plane, or onto its cylinder. */
        @Override
        public UFModeling.AskFaceParmData askFaceParm(Tag tag, double[] point) {
            UFModeling.AskFaceParmData data = new UFModeling.AskFaceParmData();
            Face face = tag != null && tag.object instanceof Face ? (Face) tag.object : null;
            Point3d p = new Point3d(point[0], point[1], point[2]);
            if (face == null || face.point == null || face.normal == null) {
                data.facePnt = point.clone();
                return data;
            }
            Vector3d n = Geom.unit(face.normal);
            Vector3d offset = Geom.minus(p, face.point);
            double along = Geom.dot(offset, n);
            if (face.type == Face.FaceType.CYLINDRICAL) {
                Vector3d radial = Geom.add(offset, Geom.scale(n, -along));
                Point3d onAxis = Geom.plus(face.point, Geom.scale(n, along));
                Vector3d dir = Geom.length(radial) < 1e-12 ? Geom.perpendicular(n) : Geom.unit(radial);
                data.facePnt = xyz(Geom.plus(onAxis, Geom.scale(dir, face.radius)));
            } else {
                data.facePnt = xyz(Geom.plus(p, Geom.scale(n, -along)));
            }
            return data;
        }
    };
}
