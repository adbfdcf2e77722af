/*
 * Tests HoleUtil's static helpers directly on small DTOs. It covers how a hole's target feature is
 * found and the retry strategies: direction reversal, nudging or shifting positions, and
 * classifying failures by exception message.
 */
package com.valrelin.nxopen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.valrelin.nxopen.dto.Direct;
import com.valrelin.nxopen.dto.Extrude;
import com.valrelin.nxopen.dto.Feature;
import com.valrelin.nxopen.dto.Hole;
import com.valrelin.nxopen.dto.Point;
import com.valrelin.nxopen.dto.PolarArray;

/** The rules doHole rests on: its target and its retry strategies. */
public class HoleUtilTest {

    /**
     * Only the id, type and featureId are set, which is all the target lookup reads in these
     * cases.
     */
    private static Hole hole(String id, String featureId) {
        Hole hole = new Hole();
        hole.setId(id);
        hole.setType("hole");
        hole.setFeatureId(featureId);
        return hole;
    }

    @Test
    public void targetIsTheFlangeExtrudeNamedByTheHoleIdElseTheEndOfItsFeatureChain() {
        Map<String, Feature> map = new HashMap<>();
        map.put("extrude_3", new Extrude());
        // featureId x names nothing. The hole id's suffix 3 picks extrude_3, and once
        // extrude_flange_3 exists that one wins.
        assertEquals("extrude_3", HoleUtil.resolveTargetFeatureId(hole("hole_3", "x"), map));
        map.put("extrude_flange_3", new Extrude());
        assertEquals("extrude_flange_3", HoleUtil.resolveTargetFeatureId(hole("hole_3", "x"), map));

        // The array's feature list is just base. The types are set explicitly, because the chain
        // walk passes through hole, polarArray and extrude.
        PolarArray ring = new PolarArray(null, Collections.singletonList("base"), null, 4, 360.0, false);
        ring.setType("polarArray");
        Extrude base = new Extrude();
        base.setType("extrude");
        map.put("ring", ring);
        map.put("base", base);
        map.put("h1", hole("h1", "ring"));
        // h2 names h1, h1 names ring, and ring patterns base, so the walk ends at the extrude
        // base. The hole id suffix matches no extrude here.
        assertEquals("base", HoleUtil.resolveTargetFeatureId(hole("h2", "h1"), map));
        // An id missing from the map ends the walk and comes back unchanged.
        assertEquals("gone", HoleUtil.resolveTargetFeatureId(hole("h2", "gone"), map));
    }

    @Test
    public void retryStrategiesReverseNudgeAndShiftTheLocations() {
        // A null direction means reverse. So does a zero vector (0, 0, 0), but a direction that
        // gives only a point does not.
        assertTrue(HoleUtil.shouldReverseHoleDirection(null));
        assertFalse(HoleUtil.shouldReverseHoleDirection(new Direct(1.0, 2.0, 3.0, null, null, null)));
        assertTrue(HoleUtil.shouldReverseHoleDirection(new Direct(null, null, null, 0.0, 0.0, 0.0)));

        List<Point> at = Collections.singletonList(new Point(1.0, 2.0, 3.0));
        Direct down2 = new Direct(null, null, null, 0.0, 0.0, 2.0);
        // The vector (0, 0, 2) is normalised, so the step is exactly 1. With false, z 3 moves
        // against the vector to 2. With true, it moves along it to 4.
        assertEquals(new Point(1.0, 2.0, 2.0), HoleUtil.nudgeLocationsAgainstDrill(at, down2, false, 1.0).get(0));
        assertEquals(new Point(1.0, 2.0, 4.0), HoleUtil.nudgeLocationsAgainstDrill(at, down2, true, 1.0).get(0));
        // A direction with no vector returns the very same list, not a copy.
        assertSame(at, HoleUtil.nudgeLocationsAgainstDrill(at, new Direct(), false, 1.0));

        Extrude extrude = new Extrude(10.0, null, null, null, new Direct(null, null, null, 0.0, 0.0, 1.0));
        // The shift is the factor times the extrude's first value, 10, along (0, 0, 1). So z 3
        // becomes 3 + 10 = 13, or 3 - 10 = -7 with factor -1.
        assertEquals(new Point(1.0, 2.0, 13.0), HoleUtil.shiftLocationsAlongExtrude(at, extrude, 1.0).get(0));
        assertEquals(new Point(1.0, 2.0, -7.0), HoleUtil.shiftLocationsAlongExtrude(at, extrude, -1.0).get(0));

        for (String placement : Arrays.asList("Holes were not created", "Tool body completely outside target body.",
                "工具体完全在目标体外", "error 670030")) {
            assertTrue(placement, HoleUtil.isHolePlacementFailure(new Exception(placement)));
        }
        assertFalse(HoleUtil.isHolePlacementFailure(new Exception("Section contains no curves")));
        // A message about an empty section is not a placement failure, and neither is a null
        // message.
        assertFalse(HoleUtil.isHolePlacementFailure(new Exception()));
    }
}
