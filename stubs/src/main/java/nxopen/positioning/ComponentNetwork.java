// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.positioning;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nxopen.Matrix3x3;
import nxopen.NXObject;
import nxopen.Point3d;
import nxopen.Vector3d;
import nxopen.assemblies.Component;

/**
 * Moves components: the drag by transform recorded between beginDrag and endDrag is applied to
 * the moving group's placements by applyToModel (new origin = R * origin + t, new orientation
 * = R * orientation).
 */
public class ComponentNetwork extends Network {
    private static final long serialVersionUID = 1L;

    private Vector3d translation;
    private Matrix3x3 rotation;

    ComponentNetwork() {
    }

    public void setMoveObjectsState(boolean move) {
        record("moveObjects", move);
    }

    public void setNetworkArrangementsMode(ArrangementsMode mode) {
        record("arrangementsMode", mode);
    }

    public void removeAllConstraints() {
        record("constraintsRemoved", true);
    }

    public void setMovingGroup(NXObject[] objects) {
        record("movingGroup", objects == null ? null : Arrays.asList(objects.clone()));
    }

    /**
     * Does nothing in this stub, while NX solves the network's constraints here; this stub moves
     * parts only through applyToModel.
     */
    public void solve() {
    }

    public void beginDrag() {
        translation = null;
        rotation = null;
    }

    public void dragByTransform(Vector3d translation, Matrix3x3 rotation) {
        this.translation = new Vector3d(translation.x, translation.y, translation.z);
        this.rotation = (Matrix3x3) Kernel.snapshot(rotation);
        record("translation", this.translation);
        record("rotation", this.rotation);
    }

    public void endDrag() {
    }

    public void applyToModel() {
        if (translation == null || !(recorded("movingGroup") instanceof List)) {
            return;
        }
        for (Object o : (List<?>) recorded("movingGroup")) {
            if (o instanceof Component) {
                Map<String, Object> placement = Kernel.recordOf((Component) o);
                Point3d origin = (Point3d) placement.get("origin");
                Matrix3x3 orientation = (Matrix3x3) placement.get("orientation");
                placement.put("origin", moved(origin));
                placement.put("orientation", rotated(orientation));
            }
        }
        translation = null;
        rotation = null;
    }

    private Point3d moved(Point3d p) {
        Matrix3x3 r = rotation;
        return new Point3d(r.xx * p.x + r.xy * p.y + r.xz * p.z + translation.x,
                r.yx * p.x + r.yy * p.y + r.yz * p.z + translation.y,
                r.zx * p.x + r.zy * p.y + r.zz * p.z + translation.z);
    }

    private Matrix3x3 rotated(Matrix3x3 m) {
        Matrix3x3 r = rotation;
        Matrix3x3 out = new Matrix3x3();
        out.xx = r.xx * m.xx + r.xy * m.yx + r.xz * m.zx;
        out.xy = r.xx * m.xy + r.xy * m.yy + r.xz * m.zy;
        out.xz = r.xx * m.xz + r.xy * m.yz + r.xz * m.zz;
        out.yx = r.yx * m.xx + r.yy * m.yx + r.yz * m.zx;
        out.yy = r.yx * m.xy + r.yy * m.yy + r.yz * m.zy;
        out.yz = r.yx * m.xz + r.yy * m.yz + r.yz * m.zz;
        out.zx = r.zx * m.xx + r.zy * m.yx + r.zz * m.zx;
        out.zy = r.zx * m.xy + r.zy * m.yy + r.zz * m.zy;
        out.zz = r.zx * m.xz + r.zy * m.yz + r.zz * m.zz;
        return out;
    }

    public enum ArrangementsMode {
        EXISTING
    }
}
