/*
 * Builds a spline part with main, then runs main2 as a separate Java process and checks the exact
 * text it prints. The child's working directory is the temporary folder. main must finish before
 * the child starts, because the child opens the file that main wrote.
 */
package com.valrelin.nxopen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * main2 opens the part saved at the path it names (a plain file name in its working
 * directory here) and prints the spline curves of EXTRUDE(2)'s sections, then the body's spline
 * edges. It runs in its own JVM in a temporary folder, as its users run it: a part the test JVM
 * had opened at that relative path would be saved again into the project by later tests.
 */
public class Main2SplineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsSplineCurveThenItsBottomAndTopEdges() throws Exception {
        Path prt = tmp.getRoot().toPath().resolve("C:\\Users\\admin\\Desktop\\output\\拔摸_1781143845781.prt");
        main.main(new String[]{"examples/spline-part.json", prt.toString()});
        // The child uses this JVM's java binary and class path, so it loads the same classes.
        // main2 gets no arguments. Its stderr is inherited, so an unread error pipe cannot block
        // it.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), main2.class.getName())
                .directory(tmp.getRoot()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is drained before waitFor, because a child that fills an unread pipe never exits.
        // read returns -1 at end of stream, and that ends the loop.
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        assertEquals(0, p.waitFor());
        String printed = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // The whole output must be exactly SPLINE(1), a line of sixteen dashes and two EDGE(n)
        // lines, each ended by any line break. The captured text is the failure message.
        assertTrue(printed, printed.matches("SPLINE\\(1\\)\\R-{16}\\REDGE\\(\\d+\\)\\REDGE\\(\\d+\\)\\R"));
    }
}
