package com.valrelin.nxopen.bridge;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

/** A primitives model from the web panel becomes sketches and extrudes on the work part. */
public class NxWebModelApplierTest {

    @Before
    public void start() throws Exception {
        BridgeTestSupport.start();
    }

    @Test
    public void boxAndCylinderBecomeSketchesAndExtrudesThenUnite() throws Exception {
        NxWebModelApplier.applyJsonToUg("{\"primitives\":["
                + "{\"type\":\"box\",\"id\":\"b1\",\"origin\":{\"x\":1,\"y\":2,\"z\":3},\"size\":{\"x\":10,\"y\":6,\"z\":4}},"
                + "{\"type\":\"cylinder\",\"id\":\"c1\",\"origin\":{\"x\":5,\"y\":3,\"z\":7},\"radius\":2,\"height\":8}]}");
        String listing = BridgeTestSupport.listing();
        assertTrue(listing, listing.contains("Line((1, 2, 3) -> (11, 2, 3)), Line((11, 2, 3) -> (11, 8, 3)), "
                + "Line((11, 8, 3) -> (1, 8, 3)), Line((1, 8, 3) -> (1, 2, 3))"));
        assertTrue(listing, listing.matches("(?s).*EXTRUDE\\((\\d+)\\) \"b1\" Extrude: start=0; end=4\\.0;.*type=CREATE.*"));
        assertTrue(listing, listing.matches("(?s).*\"c1\" SketchFeature: [^\\n]*Arc\\(centre=\\(5, 3, 7\\), radius=2.*"));
        assertTrue(listing, listing.matches("(?s).*\"c1\" Extrude: start=0; end=8\\.0;[^\\n]*targets=\\[EXTRUDE\\(\\d+\\)\\], type=UNITE.*"));
    }

    @Test
    public void unknownPrimitiveOrNoModelIsRefused() throws Exception {
        for (String json : new String[] {"{\"primitives\":[{\"type\":\"cone\"}]}", "{\"shapes\":[]}"}) {
            try {
                NxWebModelApplier.applyJsonToUg(json);
                fail(json);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
