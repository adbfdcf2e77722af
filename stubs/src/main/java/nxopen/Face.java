// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

import nxopen.features.Feature;

/**
 * A face of a body: its type and edges; a point and normal of its plane, or a point on the
 * axis, the axis direction and the radius of its cylinder.
 */
public class Face extends NXObject {
    private static final long serialVersionUID = 1L;

    Body body;
    Feature creator;
    FaceType type;
    final List<Edge> edges = new ArrayList<>();
    Point3d point;
    Vector3d normal;
    double radius;

    Face() {
    }

    public Edge[] getEdges() {
        return edges.toArray(new Edge[0]);
    }

    public FaceType solidFaceType() {
        return type;
    }

    public Tag tag() {
        return new Tag(this);
    }

    @Override
    public String toString() {
        String id = journalId();
        return (id != null ? id : "Face") + "[" + type + " " + point + (type == FaceType.CYLINDRICAL
                ? " axis " + normal + " radius " + Listing.num(radius) : " normal " + normal) + "]";
    }

    public enum FaceType {
        PLANAR,
        CYLINDRICAL
    }
}
