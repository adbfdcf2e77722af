/*
 * Resolves which feature a hole is drilled into and prepares hole locations for placement.
 * resolveTargetFeatureId first guesses an extrude id from the hole's own id, then falls back to
 * following hole and array references down to a base feature. The location helpers move points
 * along an extrude direction scaled by its N1 height, or along a normalised hole direction by a
 * fixed distance; they read null coordinates as zero. isHolePlacementFailure sorts exceptions by
 * message text, so callers can tell placement failures apart from other errors.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.valrelin.nxopen.dto.Direct;
import com.valrelin.nxopen.dto.Extrude;
import com.valrelin.nxopen.dto.Feature;
import com.valrelin.nxopen.dto.Hole;
import com.valrelin.nxopen.dto.LinearArray;
import com.valrelin.nxopen.dto.Point;
import com.valrelin.nxopen.dto.PolarArray;
import com.valrelin.nxopen.enums.SequenceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HoleUtil {

    private HoleUtil() {
    }

    /**
     * The name-based guess wins over the hole's stored featureId whenever a matching extrude
     * exists in featureMap. Only otherwise is the reference chain followed, and that may return an
     * id that is not in the map.
     */
    public static String resolveTargetFeatureId(Hole hole, Map<String, Feature> featureMap) {
        String fromHoleId = inferExtrudeIdFromHoleId(hole.getId(), featureMap);
        if (fromHoleId != null) {
            return fromHoleId;
        }
        return resolveFeatureIdChain(hole.getFeatureId(), featureMap);
    }

    /**
     * A null direction gives true. Otherwise the result is true only when at least one of dx, dy
     * or dz is set, so a Direct carrying only x, y and z gives false.
     */
    public static boolean shouldReverseHoleDirection(Direct direct) {
        if (direct == null) {
            return true;
        }
        return direct.getDx() != null || direct.getDy() != null || direct.getDz() != null;
    }

    /**
     * For "hole_A" the candidates are "extrude_flange_A" and then "extrude_A", with the flange
     * form tried first. Null comes back for ids without the prefix or with no matching key.
     */
    private static String inferExtrudeIdFromHoleId(String holeId, Map<String, Feature> featureMap) {
        if (holeId == null || !holeId.startsWith("hole_")) {
            return null;
        }
        String suffix = holeId.substring("hole_".length());
        String[] candidates = new String[]{"extrude_flange_" + suffix, "extrude_" + suffix};
        for (String candidate : candidates) {
            if (featureMap.containsKey(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Recursion ends when an id is null, is missing from featureMap, or names a feature that is
     * neither a hole nor a non-empty array; such ids are returned unchanged.
     */
    private static String resolveFeatureIdChain(String featureId, Map<String, Feature> featureMap) {
        if (featureId == null || !featureMap.containsKey(featureId)) {
            return featureId;
        }
        Feature feature = featureMap.get(featureId);
        if (SequenceType.HOLE.equals(feature.getType())) {
            // A hole refers to another feature, so its own featureId is followed further.
            return resolveFeatureIdChain(((Hole) feature).getFeatureId(), featureMap);
        }
        if (SequenceType.POLAR_ARRAY.equals(feature.getType())) {
            PolarArray array = (PolarArray) feature;
            if (CollectionUtil.isNotEmpty(array.getFeatures())) {
                // Only the first member of an array is followed, so the other members never affect
                // the result.
                return resolveFeatureIdChain(array.getFeatures().get(0), featureMap);
            }
        }
        if (SequenceType.LINEAR_ARRAY.equals(feature.getType())) {
            LinearArray array = (LinearArray) feature;
            if (CollectionUtil.isNotEmpty(array.getFeatures())) {
                return resolveFeatureIdChain(array.getFeatures().get(0), featureMap);
            }
        }
        return featureId;
    }

    public static List<Point> shiftLocationsAlongExtrude(List<Point> locations, Extrude extrude) {
        return shiftLocationsAlongExtrude(locations, extrude, 1.0d);
    }

    /**
     * The direction vector is used as given and is not normalised, so its length scales the shift.
     * For example, direction (0,0,2), N1 height 10 and heightScale 0.5 give a height of 5, which
     * moves each point by z+10.
     */
    public static List<Point> shiftLocationsAlongExtrude(List<Point> locations, Extrude extrude, double heightScale) {
        Direct dir = toDirect(extrude.getDirection());
        // Each axis prefers dx over x on its own, so a Direct that mixes both forms combines them.
        double dx = valueOrZero(dir.getDx() != null ? dir.getDx() : dir.getX());
        double dy = valueOrZero(dir.getDy() != null ? dir.getDy() : dir.getY());
        double dz = valueOrZero(dir.getDz() != null ? dir.getDz() : dir.getZ());
        // A null N1 height gives zero, so the points come back as unchanged copies.
        double height = (extrude.getN1Height() != null ? extrude.getN1Height() : 0.0d) * heightScale;
        List<Point> shifted = new ArrayList<Point>();
        for (Point location : locations) {
            shifted.add(new Point(
                    valueOrZero(location.getX()) + dx * height,
                    valueOrZero(location.getY()) + dy * height,
                    valueOrZero(location.getZ()) + dz * height));
        }
        return shifted;
    }

    public static List<Point> nudgeLocationsAgainstDrill(List<Point> locations, Direct holeDirection, boolean reverse, double distance) {
        Direct dir = toDirect(holeDirection);
        double dx = valueOrZero(dir.getDx() != null ? dir.getDx() : dir.getX());
        double dy = valueOrZero(dir.getDy() != null ? dir.getDy() : dir.getY());
        double dz = valueOrZero(dir.getDz() != null ? dir.getDz() : dir.getZ());
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length direction returns the input list itself, not a copy.
        if (len < 1e-12d) {
            return locations;
        }
        // Dividing by len makes the move exactly distance long. Direction (0,0,2), distance 1 and
        // reverse false give scale -0.5, so z drops by 1; reverse true moves along the direction
        // instead.
        double scale = (reverse ? 1.0d : -1.0d) * distance / len;
        List<Point> nudged = new ArrayList<Point>();
        for (Point location : locations) {
            nudged.add(new Point(
                    valueOrZero(location.getX()) + dx * scale,
                    valueOrZero(location.getY()) + dy * scale,
                    valueOrZero(location.getZ()) + dz * scale));
        }
        return nudged;
    }

    public static boolean isHolesNotCreated(Exception ex) {
        return isHolePlacementFailure(ex);
    }

    /**
     * Matches two English message texts, one Chinese message text and a numeric code; a null
     * exception or a null message gives false.
     */
    public static boolean isHolePlacementFailure(Exception ex) {
        if (ex == null) {
            return false;
        }
        String message = ex.getMessage();
        if (message == null) {
            return false;
        }
        String lower = message.toLowerCase();
        return message.contains("Holes were not created")
                || message.contains("Tool body completely outside target body")
                || message.contains("工具体完全在目标体外")
                || lower.contains("670030");
    }

    /**
     * Objects that are not a Direct go through Hutool's copyProperties, which fills same-named
     * properties into a new Direct. Null yields an empty Direct, whose components all read as zero
     * later.
     */
    private static Direct toDirect(Object directionObj) {
        if (directionObj == null) {
            return new Direct();
        }
        if (directionObj instanceof Direct) {
            return (Direct) directionObj;
        }
        return BeanUtil.copyProperties(directionObj, Direct.class);
    }

    private static double valueOrZero(Double value) {
        return value != null ? value : 0.0d;
    }
}
