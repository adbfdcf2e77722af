// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.ArrayList;
import java.util.List;

/** A section: the rules added to it, resolved into the curves (or points) they select. */
public class Section extends NXObject {
    private static final long serialVersionUID = 1L;

    Section() {
    }

    public void setAllowedEntityTypes(AllowTypes types) {
        record("allowedEntityTypes", types);
    }

    public void allowSelfIntersection(boolean allow) {
        record("allowSelfIntersection", allow);
    }

    /** Adds the rules; the three objects in the middle are recorded only when given. */
    public void addToSection(SelectionIntentRule[] rules, NXObject seed, NXObject startConnector,
            NXObject endConnector, Point3d helpPoint, Mode mode, boolean chainWithinFeature) {
        for (SelectionIntentRule rule : rules) {
            recordAdd("rules", rule);
        }
        if (seed != null) {
            record("seed", seed);
        }
        if (startConnector != null) {
            record("startConnector", startConnector);
        }
        if (endConnector != null) {
            record("endConnector", endConnector);
        }
        record("helpPoint", Geom.copy(helpPoint));
        record("mode", mode);
        record("chainWithinFeature", chainWithinFeature);
    }

    public void reverseDirectionOfLoop(int loop) {
        recordAdd("reversedLoops", loop);
    }

    /** Start point and tangent of the first curve (the other way round when loop 0 was reversed). */
    public StartAndDirectionOfLoopData getStartAndDirectionOfLoop(int loop) throws NXException {
        List<NXObject> outputs = outputs();
        boolean reversed = recorded("reversedLoops") instanceof List
                && ((List<?>) recorded("reversedLoops")).contains(loop);
        StartAndDirectionOfLoopData data = new StartAndDirectionOfLoopData();
        // In this stub, every loop index gives the start of the first curve or edge, and the index
        // only decides whether that one is read reversed; NX instead answers for the loop with
        // that index.
        for (NXObject o : outputs) {
            if (o instanceof Curve) {
                Curve c = (Curve) o;
                data.startpoint = c.pointAt(reversed ? 1 : 0);
                data.direction = Geom.unit(Geom.scale(c.tangentAt(reversed ? 1 : 0), reversed ? -1 : 1));
                return data;
            }
            if (o instanceof Edge && ((Edge) o).vertex1 != null) {
                Edge e = (Edge) o;
                Point3d from = reversed ? e.vertex2 : e.vertex1;
                Point3d to = reversed ? e.vertex1 : e.vertex2;
                data.startpoint = Geom.copy(from);
                data.direction = Geom.unit(Geom.minus(to, from));
                return data;
            }
        }
        for (NXObject o : outputs) {
            if (o instanceof Point) {
                data.startpoint = Geom.copy(((Point) o).at);
                data.direction = new Vector3d(0, 0, 0);
                return data;
            }
        }
        throw NXException.of(NXException.EMPTY_SECTION, "no loop " + loop);
    }

    public NXObject[] getOutputCurves() {
        return outputs().toArray(new NXObject[0]);
    }

    /** The curves, edges and points the rules select, as the allowed entity types permit. */
    List<NXObject> outputs() {
        // The rules here only hand back the objects they were given, in the order they were added,
        // with repeats dropped; this stub forms no connected chains or loops from them as NX does.
        AllowTypes allowed = (AllowTypes) recorded("allowedEntityTypes");
        List<Object> selected = new ArrayList<>();
        Object rules = recorded("rules");
        if (rules instanceof List) {
            for (Object rule : (List<?>) rules) {
                ((SelectionIntentRule) rule).collect(selected);
            }
        }
        List<NXObject> out = new ArrayList<>();
        for (Object o : selected) {
            boolean isPoint = o instanceof Point;
            boolean isCurve = o instanceof ICurve;
            boolean wanted = allowed == AllowTypes.ONLY_CURVES ? isCurve
                    : allowed == AllowTypes.ONLY_POINTS ? isPoint : isCurve || isPoint;
            if (wanted && !out.contains(o)) {
                out.add((NXObject) o);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "Section{rules=" + Listing.describe(recorded("rules")) + ", outputs=" + outputs().size()
                + (recorded("reversedLoops") != null ? ", reversedLoops=" + recorded("reversedLoops") : "") + "}";
    }

    public enum AllowTypes {
        ONLY_CURVES,
        CURVES_AND_POINTS,
        ONLY_POINTS
    }

    public enum Mode {
        CREATE
    }

    public static class StartAndDirectionOfLoopData {
        public Point3d startpoint;
        public Vector3d direction;

        StartAndDirectionOfLoopData() {
        }
    }
}
