// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.menubar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.UFSession;
import nxopen.UI;

/**
 * Plays NX's part for the plug-in: opens the work part named, then either plays a journal class
 * ({@code main(String[])}) or starts an application as NX does at start ({@code startup(String[])},
 * entering UG_APP_MODELING, then pressing the menu buttons named). Classes come from this class's
 * own class path. Returning leaves the JVM up while a non-daemon thread (the bridge) runs.
 *
 * <pre>
 * --part &lt;file.prt&gt; --journal &lt;class&gt;
 * --part &lt;file.prt&gt; --startup &lt;class&gt; [--click BUTTON ...]
 * </pre>
 */
public final class Launcher {
    static final String USAGE = "usage: --part <file.prt> (--journal <class> | --startup <class> [--click BUTTON ...])";
    static final String MODELING = "UG_APP_MODELING";

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        String part = null;
        String journal = null;
        String startup = null;
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--part": part = value; break;
                case "--journal": journal = value; break;
                case "--startup": startup = value; break;
                case "--click": buttons.add(value); break;
                default: throw new IllegalArgumentException("unknown option " + args[i] + "; " + USAGE);
            }
        }
        if (args.length % 2 != 0 || part == null || (journal == null) == (startup == null)
                || (journal != null && !buttons.isEmpty())) {
            throw new IllegalArgumentException(USAGE);
        }
        openWorkPart(part);
        try {
            if (journal != null) {
                load(journal).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
                return;
            }
            load(startup).getMethod("startup", String[].class).invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        MenuBarManager menus = ((UI) SessionFactory.get("UI")).menuBarManager();
        MenuBarManager.Application modeling = menus.applications.get(MODELING);
        if (modeling == null) {
            throw new IllegalStateException(startup + " registered no application " + MODELING);
        }
        modeling.enter.enterMenuApplication();
        for (String button : buttons) {
            String action = actionOf(button);
            MenuBarManager.ActionCallback callback = menus.actions.get(action);
            if (callback == null) {
                throw new IllegalStateException("no callback registered for action " + action + " of button " + button);
            }
            callback.actionCallback(new MenuButtonEvent(button));
        }
    }

    /** Opens the saved part at path as work part, or creates it there when no file is there yet. */
    static void openWorkPart(String path) throws Exception {
        if (new File(path).isFile()) {
            ((Session) SessionFactory.get("Session")).parts().openDisplay(path);
        } else {
            ((UFSession) SessionFactory.get("UFSession")).part().newPart(path, 1);
        }
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Launcher.class.getClassLoader());
    }

    /** The action of the first ACTIONS line after "BUTTON button" in $UGII_USER_DIR/startup/*.men. */
    static String actionOf(String button) throws IOException {
        String userDir = System.getenv("UGII_USER_DIR");
        if (userDir == null || userDir.trim().isEmpty()) {
            throw new IllegalStateException("UGII_USER_DIR is not set; the menu script of button " + button + " is under it");
        }
        Path startupDir = Paths.get(userDir.trim(), "startup");
        if (Files.isDirectory(startupDir)) {
            try (DirectoryStream<Path> scripts = Files.newDirectoryStream(startupDir, "*.men")) {
                for (Path script : scripts) {
                    boolean inButton = false;
                    for (String line : Files.readAllLines(script, StandardCharsets.UTF_8)) {
                        String[] words = line.trim().split("\\s+", 2);
                        if ("BUTTON".equals(words[0])) {
                            inButton = words.length > 1 && words[1].trim().equals(button);
                        } else if (inButton && "ACTIONS".equals(words[0]) && words.length > 1) {
                            return words[1].trim();
                        }
                    }
                }
            }
        }
        throw new IllegalStateException("no BUTTON " + button + " with ACTIONS in " + startupDir + "/*.men");
    }
}
