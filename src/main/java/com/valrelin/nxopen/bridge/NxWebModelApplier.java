/*
 * Turns model JSON text into the map form handed to BridgeProcessor.applyModelMap. The text is
 * parsed into plain maps, and an optional "model" wrapper is unwrapped. A map that already carries
 * "sequences" passes through unchanged. A map carrying "primitives" is rewritten so that each box
 * or cylinder becomes a sketch entry followed by an extrude of that sketch; the first extrude
 * creates the body and later ones add to it. All helpers are stateless static methods.
 */
package com.valrelin.nxopen.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web 端下发的结构化模型 JSON 转换后写入 NX。
 */
public final class NxWebModelApplier {
    private NxWebModelApplier() {
    }

    /**
     * Rejects null or blank text before parsing, and returns the result of applyModelMap
     * unchanged. Any exception from parsing, conversion or applying reaches the caller.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> applyJsonToUg(String jsonText) throws Exception {
        if (jsonText == null || jsonText.trim().isEmpty()) {
            throw new IllegalArgumentException("JSON 不能为空");
        }
        // Feature.IgnoreAutoType keeps type hints in the text from choosing Java classes, so the
        // root is built from plain maps and lists.
        Map<String, Object> root = JSON.parseObject(jsonText, Map.class, Feature.IgnoreAutoType);
        if (root == null) {
            throw new IllegalArgumentException("JSON 解析失败");
        }
        Map<String, Object> model = resolveModel(root);
        return BridgeProcessor.applyModelMap(model);
    }

    /**
     * When both keys are present, "sequences" wins. A key whose value is null counts as absent, so
     * {"sequences":null,"primitives":[...]} still converts the primitives.
     */
    static Map<String, Object> resolveModel(Map<String, Object> root) {
        Map<String, Object> model = extractModelMap(root);
        if (model == null) {
            throw new IllegalArgumentException("JSON 内容为空");
        }
        if (model.containsKey("sequences") && model.get("sequences") != null) {
            return model;
        }
        if (model.containsKey("primitives") && model.get("primitives") != null) {
            return convertPrimitivesToModel(model);
        }
        throw new IllegalArgumentException("JSON 需包含 sequences 或 primitives 字段");
    }

    /**
     * Builds a new model with two sequence entries per primitive, in input order. Example: a box
     * with id b1, origin (10,20,0) and size (4,2,5) yields sketch "sketch_b1", a 4 by 2 rectangle
     * placed at (10,20,0), then extrude "b1_extrude" of height 5.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> convertPrimitivesToModel(Map<String, Object> root) {
        List<?> primitives = (List<?>) root.get("primitives");
        if (primitives == null || primitives.isEmpty()) {
            throw new IllegalArgumentException("primitives 不能为空");
        }
        List<Map<String, Object>> sequences = new ArrayList<Map<String, Object>>();
        // Only the first converted primitive creates a new body; the assignment at the end of the
        // loop switches every later one to "add".
        String boolType = "new";
        for (Object obj : primitives) {
            // Entries that are not objects are skipped without using up an index or switching the
            // boolean type.
            if (!(obj instanceof Map)) {
                continue;
            }
            Map<String, Object> prim = (Map<String, Object>) obj;
            String type = stringVal(prim.get("type"));
            String id = stringVal(prim.get("id"));
            // A missing id is derived from the list size, which grows by two per primitive, so
            // unnamed primitives in first and second place get "primitive-0" and "primitive-2".
            if (id.isEmpty()) {
                id = "primitive-" + sequences.size();
            }
            // A missing or non-object origin becomes an empty map, so each coordinate reads as
            // 0.0.
            Map<String, Object> origin = asMap(prim.get("origin"));
            double ox = number(origin, "x");
            double oy = number(origin, "y");
            double oz = number(origin, "z");

            if ("box".equalsIgnoreCase(type)) {
                Map<String, Object> size = asMap(prim.get("size"));
                double sx = number(size, "x");
                double sy = number(size, "y");
                double sz = number(size, "z");
                String sketchId = "sketch_" + id;
                sequences.add(buildBoxSketch(sketchId, id, ox, oy, oz, sx, sy));
                sequences.add(buildExtrude(id + "_extrude", id, sketchId, boolType, sz));
            } else if ("cylinder".equalsIgnoreCase(type)) {
                double radius = number(prim, "radius");
                double height = number(prim, "height");
                String sketchId = "sketch_" + id;
                sequences.add(buildCylinderSketch(sketchId, id, ox, oy, oz, radius));
                sequences.add(buildExtrude(id + "_extrude", id, sketchId, boolType, height));
            } else {
                // Any other type, including a missing one, aborts the whole conversion, so nothing
                // is applied.
                throw new IllegalArgumentException("暂不支持的 primitive 类型: " + type);
            }
            boolType = "add";
        }
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        model.put("sequences", sequences);
        // bodyColors is copied through when present; otherwise an empty list is stored so the key
        // always exists.
        Object bodyColors = root.get("bodyColors");
        model.put("bodyColors", bodyColors == null ? Collections.emptyList() : bodyColors);
        return model;
    }

    /**
     * The rectangle runs from the sketch's local (0,0) to (sx,sy) as four chained lines, so the
     * origin is a corner rather than the center. The box's z size is used only as the extrude
     * height.
     */
    private static Map<String, Object> buildBoxSketch(
            String sketchId,
            String name,
            double ox,
            double oy,
            double oz,
            double sx,
            double sy) {
        Map<String, Object> sketch = new LinkedHashMap<String, Object>();
        sketch.put("type", "sketch");
        sketch.put("id", sketchId);
        sketch.put("name", name);
        sketch.put("matrix", matrixAt(ox, oy, oz));
        sketch.put("geometries", Arrays.asList(
                line(0.0, 0.0, sx, 0.0),
                line(sx, 0.0, sx, sy),
                line(sx, sy, 0.0, sy),
                line(0.0, sy, 0.0, 0.0)));
        return sketch;
    }

    /**
     * A single circle centered on the sketch's local origin, which the matrix then moves to
     * (ox,oy,oz).
     */
    private static Map<String, Object> buildCylinderSketch(
            String sketchId,
            String name,
            double ox,
            double oy,
            double oz,
            double radius) {
        Map<String, Object> sketch = new LinkedHashMap<String, Object>();
        sketch.put("type", "sketch");
        sketch.put("id", sketchId);
        sketch.put("name", name);
        sketch.put("matrix", matrixAt(ox, oy, oz));
        Map<String, Object> circle = new LinkedHashMap<String, Object>();
        circle.put("type", "circle");
        circle.put("center", point(0.0, 0.0));
        circle.put("radius", radius);
        sketch.put("geometries", Collections.singletonList(circle));
        return sketch;
    }

    /**
     * The extrude refers to its sketch by id and stores the height under "n1Height"; its name is
     * the primitive id shared with the sketch.
     */
    private static Map<String, Object> buildExtrude(
            String extrudeId,
            String name,
            String sketchId,
            String boolType,
            double height) {
        Map<String, Object> extrude = new LinkedHashMap<String, Object>();
        extrude.put("type", "extrude");
        extrude.put("id", extrudeId);
        extrude.put("name", name);
        extrude.put("sketches", Collections.singletonList(sketchId));
        extrude.put("boolType", boolType);
        extrude.put("n1Height", height);
        return extrude;
    }

    private static Map<String, Object> line(double x1, double y1, double x2, double y2) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("type", "line");
        line.put("x1", x1);
        line.put("y1", y1);
        line.put("x2", x2);
        line.put("y2", y2);
        return line;
    }

    private static Map<String, Object> point(double x, double y) {
        Map<String, Object> point = new LinkedHashMap<String, Object>();
        point.put("x", x);
        point.put("y", y);
        return point;
    }

    /**
     * Identity rotation, with the origin in the last four entries (ox, oy, oz, 1).
     */
    private static List<Double> matrixAt(double ox, double oy, double oz) {
        return Arrays.asList(
                1.0, 0.0, 0.0, 0.0,
                0.0, 1.0, 0.0, 0.0,
                0.0, 0.0, 1.0, 0.0,
                ox,  oy,  oz,  1.0);
    }

    /**
     * A "model" value that is not an object (absent, null or a list) is ignored, and the root
     * itself is used.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> extractModelMap(Map<String, Object> root) {
        Object modelObj = root.get("model");
        if (modelObj instanceof Map) {
            return (Map<String, Object>) modelObj;
        }
        return root;
    }

    /**
     * Returns an immutable empty map for anything that is not a map, so callers can read keys
     * without null checks.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        return Collections.emptyMap();
    }

    private static String stringVal(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Numbers convert directly and numeric strings are parsed ("3.5" gives 3.5). Null or
     * unparsable values ("abc") give 0.0, so a bad size becomes zero rather than an error.
     */
    private static double number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }
}
