/*
 * Runs main on assembly models in a temporary folder and checks the files written to its output
 * directory and the assembly's listing. main is given a directory here, not a .prt path. Each part
 * file is named after its entry, and each component in the listing shows its part, reference set,
 * origin and orientation rows.
 */
package com.valrelin.nxopen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * main on an assembly model writes one part file per distinct entry and the assembly, one
 * component per entry placed by its row-major matrix.
 */
public class MainAssemblyTest {

    /**
     * A one-step part entry with an identity placement and the id left open. Single quotes become
     * double quotes before parsing.
     */
    private static final String BOLT = "{'id':'%s','name':'bolt','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1],"
            + "'sequences':[{'type':'sketch','id':'s','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1]}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every call writes the same asm.json and output directory, so a second call in one test
     * overwrites the first model. Files already in the output directory stay.
     */
    private Path run(String model) throws Exception {
        Path json = tmp.getRoot().toPath().resolve("asm.json");
        Files.write(json, model.getBytes(StandardCharsets.UTF_8));
        Path out = tmp.getRoot().toPath().resolve("out");
        main.main(new String[]{json.toString(), out.toString()});
        return out;
    }

    @Test
    public void exampleWritesTwoPartsAndThreePlacedComponents() throws Exception {
        Path out = run(new String(Files.readAllBytes(Paths.get("examples/assembly.json")), StandardCharsets.UTF_8));
        assertTrue(Files.exists(out.resolve("plate.prt")) && Files.exists(out.resolve("pin.prt")));
        // Component names end in 32 hex digits that differ on every run. They become _ID here, and
        // the output directory prefix is dropped so the paths can be compared.
        String listing = new String(Files.readAllBytes(out.resolve("bracket-asm.prt.txt")), StandardCharsets.UTF_8)
                .replaceAll("_[0-9a-f]{32}\"", "_ID\"").replace(out + "/", "");
        // Splitting on n occurrences of COMPONENT( gives n+1 pieces: three components give four
        // pieces, and 4 - 1 = 3.
        assertEquals(listing, 3, listing.split("COMPONENT\\(").length - 1);
        assertTrue(listing, listing.contains("COMPONENT(1) \"plate_ID\": part=Part(plate, plate.prt); referenceSet=Entire Part; "
                + "origin=(0, 0, 0); orientation=[(1, 0, 0), (0, 1, 0), (0, 0, 1)]"));
        assertTrue(listing, listing.contains("COMPONENT(2) \"pin_ID\": part=Part(pin, pin.prt); referenceSet=Entire Part; "
                + "origin=(10, 10, 5); orientation=[(1, 0, 0), (0, 1, 0), (0, 0, 1)]"));
        // The third component has origin (30, 10, 5) and orientation rows (0, -1, 0), (1, 0, 0),
        // (0, 0, 1). This shows the matrix's rotation being carried into the placement, not only
        // its translation.
        assertTrue(listing, listing.contains("COMPONENT(3) \"pin_ID\": part=Part(pin, pin.prt); referenceSet=Entire Part; "
                + "origin=(30, 10, 5); orientation=[(0, -1, 0), (1, 0, 0), (0, 0, 1)]"));
    }

    @Test
    public void repeatedNameGetsSuffixAndUnknownRefIdFails() throws Exception {
        // Two distinct entries share the name bolt. The first keeps bolt.prt and the second is
        // written as bolt_1.prt.
        Path out = run(("{'name':'bolts','partList':[" + String.format(BOLT, "a") + "," + String.format(BOLT, "b") + "]}")
                .replace('\'', '"'));
        assertTrue(Files.exists(out.resolve("bolt.prt")) && Files.exists(out.resolve("bolt_1.prt")));
        try {
            // The model's only entry, c, refers to a, which this model never defines.
            run(("{'name':'bad','partList':[{'id':'c','refId':'a','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1]}]}").replace('\'', '"'));
            fail("a refId naming no earlier entry must fail");
        } catch (NullPointerException expected) {
            // the code dereferences the part it did not find
        }
    }
}
