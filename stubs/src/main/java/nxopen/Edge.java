// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.io.Serializable;

import nxopen.features.Feature;

/** An edge of a body: its type, its two vertices and the curve it lies on. */
public class Edge extends NXObject implements ICurve {
    private static final long serialVersionUID = 1L;

    Body body;
    Feature creator;
    EdgeType type;
    Point3d vertex1;
    Point3d vertex2;
    Curve curve;

    Edge() {
    }

    public EdgeType solidEdgeType() {
        return type;
    }

    public VerticesData getVertices() {
        VerticesData data = new VerticesData();
        data.vertex1 = Geom.copy(vertex1);
        data.vertex2 = Geom.copy(vertex2);
        return data;
    }

    public Tag tag() {
        return new Tag(this);
    }

    public String journalIdentifier() {
        return journalId();
    }

    @Override
    public String toString() {
        String id = journalId();
        return (id != null ? id : "Edge") + "[" + type + " " + vertex1 + " -> " + vertex2 + "]";
    }

    public enum EdgeType {
        LINEAR,
        CIRCULAR,
        ELLIPTICAL,
        SPLINE
    }

    public static class VerticesData implements Serializable {
        private static final long serialVersionUID = 1L;

        public Point3d vertex1;
        public Point3d vertex2;

        VerticesData() {
        }
    }
}
