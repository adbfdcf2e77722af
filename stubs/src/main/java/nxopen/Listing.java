// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import nxopen.assemblies.Component;
import nxopen.features.Feature;

/** The readable listing written beside a saved part, made from what objects recorded. */
final class Listing {
    private Listing() {
    }

    static String of(Part part) {
        StringBuilder sb = new StringBuilder();
        sb.append("# Part ").append(part.leaf).append(" (").append(part.fullPath).append("), units ")
                .append(part.units).append('\n');
        sb.append("# Features, in creation order\n");
        for (Feature f : part.features) {
            sb.append(f.journalId()).append(" \"").append(f.getFeatureName()).append("\" ")
                    .append(f.getClass().getSimpleName());
            if (f.suppressed()) {
                sb.append(" (suppressed)");
            }
            sb.append(':').append(entries(((TaggedObject) f).record)).append('\n');
        }
        sb.append("# Bodies\n");
        for (Body b : part.bodies) {
            sb.append(b.journalId()).append(" \"").append(b.creator.getFeatureName()).append("\":")
                    .append(" features=").append(describe(b.features))
                    .append("; edges=").append(b.edges.size())
                    .append("; faces=").append(b.faces.size())
                    .append("; colour=").append(b.colour == null ? "none" : b.colour.toString())
                    .append('\n');
        }
        sb.append("# Components\n");
        for (Component c : part.components) {
            sb.append(c.journalId()).append(" \"").append(c.displayName()).append("\":")
                    .append(entries(((TaggedObject) c).record)).append('\n');
        }
        return sb.toString();
    }

    private static String entries(Map<String, Object> record) {
        StringBuilder sb = new StringBuilder();
        String sep = " ";
        for (Map.Entry<String, Object> e : record.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(describe(e.getValue()));
            sep = "; ";
        }
        return sb.toString();
    }

    /** One value as text: features and bodies by journal identifier, other objects by content. */
    static String describe(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Double || v instanceof Float) {
            return num(((Number) v).doubleValue());
        }
        if (v instanceof Feature || v instanceof Body) {
            String id = ((TaggedObject) v).journalId();
            return id != null ? id : v.getClass().getSimpleName();
        }
        if (v instanceof SelectionIntentRule) {
            return v.toString();
        }
        if (v instanceof TaggedObject && !(v instanceof NXObject)) {
            return describe(((TaggedObject) v).record);
        }
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                sb.append(e.getKey()).append('=').append(describe(e.getValue()));
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.append('}').toString();
        }
        if (v instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            Iterator<?> it = ((Collection<?>) v).iterator();
            while (it.hasNext()) {
                sb.append(describe(it.next()));
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.append(']').toString();
        }
        if (v instanceof Object[]) {
            return describe(Arrays.asList((Object[]) v));
        }
        if (v instanceof double[]) {
            StringBuilder sb = new StringBuilder("[");
            double[] a = (double[]) v;
            for (int i = 0; i < a.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(num(a[i]));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }

    /** A number without noise: 10 not 10.0, 0.3 not 0.30000000000000004. */
    static String num(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        String s = new BigDecimal(d).setScale(9, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    static String xyz(double x, double y, double z) {
        return "(" + num(x) + ", " + num(y) + ", " + num(z) + ")";
    }

    /** Origin and axes of a frame whose matrix rows are its X, Y, Z axes. */
    static String frame(Point3d origin, Matrix3x3 m) {
        return "origin=" + origin + ", X=" + xyz(m.xx, m.xy, m.xz) + ", Y=" + xyz(m.yx, m.yy, m.yz)
                + ", Z=" + xyz(m.zx, m.zy, m.zz);
    }
}
