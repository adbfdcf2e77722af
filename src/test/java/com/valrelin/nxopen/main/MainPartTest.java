/*
 * Runs main on one model file and reads back the part and the listing written beside it as
 * part.prt.txt. One test turns the box example into a sketch and an extrude. The other breaks the
 * extrude's sketch reference and checks that the step is logged and skipped while the part is
 * still saved.
 */
package com.valrelin.nxopen.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valrelin.nxopen.bridge.BridgeProcessor;

/**
 * main on a model file writes the part and its listing (the NX stand-in's readable copy).
 */
public class MainPartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String json) throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, so run can be called only once
        // per test.
        File model = tmp.newFile("model.json");
        Files.write(model.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The out subdirectory does not exist beforehand, so main has to create it before saving.
        Path prt = tmp.getRoot().toPath().resolve("out/part.prt");
        main.main(new String[]{model.getPath(), prt.toString()});
        assertTrue(Files.exists(prt));
        return new String(Files.readAllBytes(Paths.get(prt + ".txt")), StandardCharsets.UTF_8);
    }

    @Test
    public void boxExampleBecomesSketchAndExtrude() throws Exception {
        String listing = run(new String(Files.readAllBytes(Paths.get("examples/box.json")), StandardCharsets.UTF_8));
        assertTrue(listing, listing.contains("SKETCH(1) \"BaseSketch\""));
        // The four lines close the 20 x 10 rectangle, with each sketch point at z = 5.
        assertTrue(listing, listing.contains("Line((0, 0, 5) -> (20, 0, 5)), Line((20, 0, 5) -> (20, 10, 5)), "
                + "Line((20, 10, 5) -> (0, 10, 5)), Line((0, 10, 5) -> (0, 0, 5))"));
        assertTrue(listing, listing.contains("EXTRUDE(1) \"Box\" Extrude: start=0; end=15.0;"));
        assertTrue(listing, listing.contains("direction=Direction((0, 0, 5) -> (0, 0, 1)); boolean={type=CREATE}"));
        assertTrue(listing, listing.contains("EXTRUDE(1) \"Box\": features=[EXTRUDE(1)]"));
    }

    @Test
    public void stepNamingUnknownSketchIsLoggedAndPartStillSaved() throws Exception {
        // Called first so the bridge directory exists when the run logs the skipped step.
        BridgeProcessor.ensureDirs();
        // The replace depends on the example's exact spacing. If box.json is formatted
        // differently, nothing changes and the EXTRUDE check fails.
        String json = new String(Files.readAllBytes(Paths.get("examples/box.json")), StandardCharsets.UTF_8)
                .replace("\"sketches\": [\"sk1\"]", "\"sketches\": [\"nope\"]");
        String listing = run(json);
        assertTrue(listing, listing.contains("SKETCH(1) \"BaseSketch\""));
        // No extrude appears at all: the step naming the missing sketch is dropped, not saved
        // empty.
        assertFalse(listing, listing.contains("EXTRUDE"));
        Path log = BridgeProcessor.getBridgeDir().resolve("bridge.log");
        String logText = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        // The log entry names the skipped step's type, id and name in brackets.
        assertTrue(logText, logText.contains("建模跳过失败特征 [type=extrude, id=ex1, name=Box]"));
    }
}
