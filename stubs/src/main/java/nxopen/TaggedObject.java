// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import nxopen.features.Feature;

/**
 * Base of every stand-in object: the part it belongs to, a journal identifier {@code KIND(n)}
 * once registered in that part, an optional custom name, and an ordered record of the values
 * it was given. The part listing is written from these records.
 */
public abstract class TaggedObject implements Serializable {
    private static final long serialVersionUID = 1L;

    protected TaggedObject() {
    }

    Part part;
    String kind;
    int number;
    String customName;
    final LinkedHashMap<String, Object> record = new LinkedHashMap<>();

    /** Records a value this object was given; a later value under the same key replaces it. */
    protected final void record(String key, Object value) {
        record.put(key, value);
    }

    /** Appends a value to the list recorded under key. */
    @SuppressWarnings("unchecked")
    protected final void recordAdd(String key, Object value) {
        List<Object> list = (List<Object>) record.get(key);
        if (list == null) {
            list = new ArrayList<>();
            record.put(key, list);
        }
        list.add(value);
    }

    protected final Object recorded(String key) {
        return record.get(key);
    }

    /** The value under key, made and recorded on first use (sub-objects handed out by getters). */
    @SuppressWarnings("unchecked")
    protected final <T> T recordedOr(String key, Supplier<T> make) {
        Object value = record.get(key);
        if (value == null) {
            value = make.get();
            record.put(key, value);
        }
        return (T) value;
    }

    /** {@code KIND(n)}, or null while the object is not registered in a part. */
    protected final String journalId() {
        return kind == null ? null : kind + "(" + number + ")";
    }

    /** The custom name when one was set, else the journal identifier. */
    protected final String displayName() {
        return customName != null ? customName : journalId();
    }

    protected final void rename(String name) {
        customName = name;
    }

    @Override
    public String toString() {
        String id = journalId();
        return id != null ? id : getClass().getSimpleName() + Listing.describe(record);
    }

    /**
     * The stand-in's own seam between its packages (nxopen, nxopen.features, ...). It is
     * protected, so only stand-in classes (all subclasses of TaggedObject) reach it; the
     * plug-in never does.
     */
    protected static final class Kernel {
        public static final String EMPTY_SECTION = NXException.EMPTY_SECTION;
        public static final String NO_EDGES = NXException.NO_EDGES;
        public static final String NO_FACES = NXException.NO_FACES;
        public static final String NO_HOLES = NXException.NO_HOLES;
        public static final String NO_TARGET = NXException.NO_TARGET;

        private Kernel() {
        }

        /** Reaches this package's fields of objects typed by classes of other packages. */
        private static TaggedObject asTagged(TaggedObject o) {
            return o;
        }

        /** Gives o the journal identifier KIND(n), n counted per kind within part. */
        public static void register(Part part, TaggedObject o, String kind) {
            o.part = part;
            o.kind = kind;
            o.number = part == null ? 1 : part.counters.merge(kind, 1, Integer::sum);
            if (part != null) {
                part.adopt(o);
            }
        }

        public static Part partOf(TaggedObject o) {
            return o.part;
        }

        /** The live record of o. */
        public static Map<String, Object> recordOf(TaggedObject o) {
            return o.record;
        }

        /** A copy of o's record as it stands now (see {@link #snapshot(Object)}). */
        @SuppressWarnings("unchecked")
        public static Map<String, Object> snapshotOf(TaggedObject o) {
            return (Map<String, Object>) snapshot(o.record);
        }

        /**
         * Freezes a recorded value: expressions become their text, helper recorders (tagged
         * objects that are not NX objects) become copies of their records, arrays and
         * collections become lists; NX objects stay references.
         */
        public static Object snapshot(Object v) {
            if (v instanceof Expression) {
                return ((Expression) v).rhs;
            }
            if (v == null || v instanceof NXObject) {
                return v;
            }
            if (v instanceof TaggedObject) {
                return snapshot(((TaggedObject) v).record);
            }
            if (v instanceof Map) {
                LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    copy.put(String.valueOf(e.getKey()), snapshot(e.getValue()));
                }
                return copy;
            }
            if (v instanceof Collection) {
                ArrayList<Object> copy = new ArrayList<>();
                for (Object item : (Collection<?>) v) {
                    copy.add(snapshot(item));
                }
                return copy;
            }
            if (v instanceof Object[]) {
                return snapshot(Arrays.asList((Object[]) v));
            }
            if (v instanceof double[]) {
                return ((double[]) v).clone();
            }
            if (v instanceof Point3d) {
                return Geom.copy((Point3d) v);
            }
            if (v instanceof Vector3d) {
                Vector3d d = (Vector3d) v;
                return new Vector3d(d.x, d.y, d.z);
            }
            if (v instanceof Matrix3x3) {
                return Geom.copy((Matrix3x3) v);
            }
            return v;
        }

        public static Expression newExpression(String rhs) {
            Expression e = new Expression();
            e.rhs = rhs;
            return e;
        }

        public static Section newSection(Part part) {
            Section s = new Section();
            s.part = part;
            return s;
        }

        /** A new body made by creator: it takes the creator's journal identifier. */
        public static Body newBody(Feature creator) {
            Body b = new Body();
            b.part = asTagged(creator).part;
            b.kind = asTagged(creator).kind;
            b.number = asTagged(creator).number;
            b.creator = creator;
            b.features.add(creator);
            asTagged(creator).part.bodies.add(b);
            return b;
        }

        public static void join(Body body, Feature feature) {
            if (!body.features.contains(feature)) {
                body.features.add(feature);
            }
        }

        /** A tool body used up by a boolean: its features join target and it leaves the part. */
        public static void absorb(Body target, Body tool) {
            if (tool == target) {
                return;
            }
            for (Feature f : tool.features) {
                join(target, f);
            }
            for (Edge e : tool.edges) {
                e.body = target;
                target.edges.add(e);
            }
            for (Face f : tool.faces) {
                f.body = target;
                target.faces.add(f);
            }
            if (tool.part != null) {
                tool.part.bodies.remove(tool);
            }
        }

        /** The live bodies that feature made or joined. */
        public static Body[] bodiesOf(Feature feature) {
            List<Body> out = new ArrayList<>();
            if (asTagged(feature).part != null) {
                for (Body b : asTagged(feature).part.bodies) {
                    if (b.features.contains(feature)) {
                        out.add(b);
                    }
                }
            }
            return out.toArray(new Body[0]);
        }

        /** The body of a body, edge or face; null for anything else. */
        public static Body bodyOf(Object o) {
            if (o instanceof Body) {
                return (Body) o;
            }
            if (o instanceof Edge) {
                return ((Edge) o).body;
            }
            if (o instanceof Face) {
                return ((Face) o).body;
            }
            return null;
        }

        public static void paint(Body body, NXColor colour) {
            body.colour = colour;
        }

        /** Gives feature's first body the edges and faces of section swept along direction from start to end. */
        public static void extrudeTopology(Feature feature, Section section, Direction direction, Expression start,
                Expression end) {
            Body[] bodies = bodiesOf(feature);
            if (bodies.length > 0 && section != null && direction != null) {
                Topology.extrude(feature, bodies[0], section.outputs(), direction.vector, Geom.number(start.rhs),
                        Geom.number(end.rhs));
            }
        }

        /** Edges of feature's bodies that feature itself created. */
        public static Edge[] createdEdges(Feature feature) {
            List<Edge> out = new ArrayList<>();
            for (Body b : bodiesOf(feature)) {
                for (Edge e : b.edges) {
                    if (e.creator == feature) {
                        out.add(e);
                    }
                }
            }
            return out.toArray(new Edge[0]);
        }

        /** Faces of feature's bodies that feature itself created. */
        public static Face[] createdFaces(Feature feature) {
            List<Face> out = new ArrayList<>();
            for (Body b : bodiesOf(feature)) {
                for (Face f : b.faces) {
                    if (f.creator == feature) {
                        out.add(f);
                    }
                }
            }
            return out.toArray(new Face[0]);
        }

        /** The features behind the values in feature's record, in record order. */
        public static Feature[] parentsOf(Feature feature) {
            Set<Feature> out = new LinkedHashSet<>();
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            seen.add(feature);
            for (Object v : asTagged(feature).record.values()) {
                collectParents(v, out, seen);
            }
            out.remove(feature);
            return out.toArray(new Feature[0]);
        }

        private static void collectParents(Object v, Set<Feature> out, Set<Object> seen) {
            if (v == null || v instanceof Part || v instanceof String || v instanceof Number
                    || v instanceof Boolean || v instanceof Enum || !seen.add(v)) {
                return;
            }
            Feature f = null;
            if (v instanceof Feature) {
                f = (Feature) v;
            } else if (v instanceof Body) {
                f = ((Body) v).creator;
            } else if (v instanceof Edge) {
                Edge e = (Edge) v;
                f = e.creator != null ? e.creator : e.body != null ? e.body.creator : null;
            } else if (v instanceof Face) {
                Face face = (Face) v;
                f = face.creator != null ? face.creator : face.body != null ? face.body.creator : null;
            } else if (v instanceof Sketch) {
                f = ((Sketch) v).feature;
            } else if (v instanceof Curve) {
                Sketch s = ((Curve) v).sketch;
                f = s == null ? null : s.feature;
            } else if (v instanceof Point) {
                Sketch s = ((Point) v).sketch;
                f = s == null ? null : s.feature;
            } else if (v instanceof DatumPlane) {
                f = ((DatumPlane) v).feature;
            } else if (v instanceof DatumAxis) {
                f = ((DatumAxis) v).feature;
            } else if (v instanceof TaggedObject) {
                for (Object item : ((TaggedObject) v).record.values()) {
                    collectParents(item, out, seen);
                }
                return;
            } else if (v instanceof Map) {
                for (Object item : ((Map<?, ?>) v).values()) {
                    collectParents(item, out, seen);
                }
                return;
            } else if (v instanceof Collection) {
                for (Object item : (Collection<?>) v) {
                    collectParents(item, out, seen);
                }
                return;
            } else if (v instanceof Object[]) {
                for (Object item : (Object[]) v) {
                    collectParents(item, out, seen);
                }
                return;
            }
            if (f != null) {
                out.add(f);
            }
        }

        /** What feature made: its bodies, then the sketch or datum it holds. */
        public static NXObject[] entitiesOf(Feature feature) {
            List<NXObject> out = new ArrayList<>(Arrays.asList(bodiesOf(feature)));
            for (String key : new String[] {"sketch", "datumPlane", "datumAxis"}) {
                Object v = asTagged(feature).record.get(key);
                if (v instanceof NXObject) {
                    out.add((NXObject) v);
                }
            }
            return out.toArray(new NXObject[0]);
        }

        /** The sections among the values in feature's record. */
        public static Section[] sectionsOf(Feature feature) {
            List<Section> out = new ArrayList<>();
            collectSections(asTagged(feature).record, out);
            return out.toArray(new Section[0]);
        }

        private static void collectSections(Object v, List<Section> out) {
            if (v instanceof Section) {
                if (!out.contains(v)) {
                    out.add((Section) v);
                }
            } else if (v instanceof Map) {
                for (Object item : ((Map<?, ?>) v).values()) {
                    collectSections(item, out);
                }
            } else if (v instanceof Collection) {
                for (Object item : (Collection<?>) v) {
                    collectSections(item, out);
                }
            }
        }

        /** The objects a collector's rules select (bodies, edges, faces, curves, points). */
        public static List<Object> selection(ScCollector collector) {
            return collector == null ? new ArrayList<>() : collector.selection();
        }

        public static NXException failure(String message, String detail) {
            return NXException.of(message, detail);
        }

        public static DatumPlane newDatumPlane(Feature feature, Point point, Direction direction) {
            DatumPlane plane = new DatumPlane();
            plane.part = asTagged(feature).part;
            plane.feature = feature;
            plane.origin = point == null ? new Point3d(0, 0, 0) : Geom.copy(point.at);
            plane.normal = direction == null ? new Vector3d(0, 0, 1) : Geom.unit(direction.vector);
            return plane;
        }

        public static DatumAxis newDatumAxis(Feature feature, Point point, Direction direction) {
            DatumAxis axis = new DatumAxis();
            axis.part = asTagged(feature).part;
            axis.feature = feature;
            axis.origin = point == null ? new Point3d(0, 0, 0) : Geom.copy(point.at);
            axis.direction = direction == null ? new Vector3d(0, 0, 1) : Geom.unit(direction.vector);
            return axis;
        }

        /** A spline through the given points, in part. */
        public static NXObject newSpline(Part part, List<Point> fitPoints) {
            FitSpline spline = new FitSpline();
            for (Point p : fitPoints) {
                spline.fitPoints.add(Geom.copy(p.at));
            }
            register(part, spline, "SPLINE");
            return spline;
        }
    }
}
