import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NX (the stand-in's launcher) starts the app from the built NX user directory, with
 * only the stand-in jar and the startup jar on its class path, and presses a menu button.
 */
public class NxBridgeOneClickAppIT {

    private static final Path USER_DIR = Paths.get(System.getenv("UGII_USER_DIR"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the launcher with no display, waits for the bridge loop and the panel call (and the answer
     * to cmdJson dropped in the inbox), then stops it.
     */
    private String clickAndRead(String button, String userDir, String journalClasses, String cmdJson) throws Exception {
        Path bridge = tmp.newFolder("bridge").toPath();
        String standIn = new File(nxopen.Session.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", standIn + File.pathSeparator + USER_DIR.resolve("startup/nx-bridge-plugin-startup.jar"),
                "nxopen.menubar.Launcher", "--part", tmp.getRoot() + "/work.prt",
                "--startup", "NxBridgeOneClickApp", "--click", button)
                .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(tmp.newFile("launcher.out"));
        Map<String, String> env = pb.environment();
        env.remove("DISPLAY");
        env.put("UGII_USER_DIR", userDir);
        env.put("UGII_JAVA_USER_JOURNAL_CLASSES", journalClasses);
        env.put("NX_BRIDGE_DIR", bridge.toString());
        Process launcher = pb.start();
        try {
            String log = waitFor(launcher, bridge.resolve("bridge.log"), "NX Bridge 已启动", "openPanel success");
            if (cmdJson != null) {
                Files.write(bridge.resolve("inbox/cmd-1.json"), cmdJson.getBytes(StandardCharsets.UTF_8));
                log += waitFor(launcher, bridge.resolve("outbox/resp-1.json"), "success");
            }
            return log + read(tmp.getRoot().toPath().resolve("launcher.out"));
        } finally {
            launcher.destroy();
            launcher.waitFor();
        }
    }

    /** The file's text once it holds all the texts, or as it is when the launcher ends or 30 s pass. */
    private static String waitFor(Process launcher, Path file, String... texts) throws Exception {
        String text = "";
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && launcher.isAlive(); Thread.sleep(100)) {
            text = Files.exists(file) ? read(file) : "";
            if (Arrays.stream(texts).allMatch(text::contains)) {
                break;
            }
        }
        return text;
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void panelButtonOpensPanelAndBridgeFromPluginJarRebuildsWorkPart() throws Exception {
        String model = read(Paths.get("examples/box.json"));
        String out = clickAndRead("NXBRIDGE_PANEL_BUTTON", USER_DIR.toString(), "", "{\"model\":" + model + "}");
        for (String line : new String[]{"callbacks registered", "registered app: UG_APP_GATEWAY",
                "registered app: UG_APP_MODELING", "enterMenuApplication", "bridge started",
                "actionCallback: NXBRIDGE_PANEL_BUTTON", "openPanel from actionCallback" + System.lineSeparator(),
                "Open browser failed", "openPanel success", "\"success\":true", "\"part_name\":\"work\""}) {
            assertTrue(line + " in:\n" + out, out.contains(line));
        }
    }

    @Test
    public void devButtonOpensDevUrlWithPluginJarFromWindowsJournalClassPath() throws Exception {
        // "D:/nx/..." is a Windows path and, from the launcher's working folder, a relative path here:
        // split at ':' it would name no jar, and the user directory below holds only the menu script.
        // The panel needs the webview jar beside the plug-in jar.
        Path jars = tmp.newFolder("D:", "nx").toPath();
        for (String jar : new String[]{"nx-bridge-plugin.jar", "webview-1.0.10.jar"}) {
            Files.copy(USER_DIR.resolve(jar), jars.resolve(jar));
        }
        Path startup = tmp.newFolder("user", "startup").toPath();
        Files.copy(USER_DIR.resolve("startup/nx_bridge.men"), startup.resolve("nx_bridge.men"));
        String out = clickAndRead("NXBRIDGE_DEV_PANEL_BUTTON", startup.getParent().toString(), "D:/nx/nx-bridge-plugin.jar", null);
        for (String line : new String[]{"bridge started", "openPanel from actionCallback-dev url=http://localhost:5173/",
                "Open browser failed", "openPanel success"}) {
            assertTrue(line + " in:\n" + out, out.contains(line));
        }
    }
}
