// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.menubar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.UFSession;
import nxopen.UI;

/**
 * Plays NX's part, and nothing more:
 * {@code --part <file.prt> --journal <class>} runs the class's main(String[]) as NX plays a journal;
 * {@code --part <file.prt> --startup <class> [--click BUTTON ...]} calls the class's startup(String[]) as NX does
 * at start, enters UG_APP_MODELING through the enter callback registered for it, and presses each named button:
 * its action is the ACTIONS line after its BUTTON line in $UGII_USER_DIR/startup/*.men, and the callback
 * registered for that action gets an event naming the button. The JVM then stays up while the bridge runs.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        String part = null;
        String journal = null;
        String startup = null;
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--part".equals(args[i]) && i + 1 < args.length) {
                part = args[++i];
            } else if ("--journal".equals(args[i]) && i + 1 < args.length) {
                journal = args[++i];
            } else if ("--startup".equals(args[i]) && i + 1 < args.length) {
                startup = args[++i];
            } else if (!"--click".equals(args[i])) {
                buttons.add(args[i]);
            }
        }
        if (part == null || (journal == null) == (startup == null)) {
            System.err.println("usage: Launcher --part <file.prt> (--journal <class> | --startup <class> [--click BUTTON ...])");
            System.exit(2);
        }
        openWorkPart(part);
        if (journal != null) {
            Class.forName(journal).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            return;
        }
        Class.forName(startup).getMethod("startup", String[].class).invoke(null, (Object) new String[0]);
        MenuBarManager menus = ((UI) SessionFactory.get("UI")).menuBarManager();
        MenuBarManager.Application modeling = menus.applications.get("UG_APP_MODELING");
        if (modeling == null) {
            System.err.println("Launcher: no application UG_APP_MODELING registered");
        } else {
            modeling.enter.enterMenuApplication();
        }
        for (String button : buttons) {
            String action = findAction(button);
            MenuBarManager.ActionCallback callback = action == null ? null : menus.actions.get(action);
            if (callback == null) {
                System.err.println("Launcher: button " + button + " has no registered action (" + action + ")");
            } else {
                callback.actionCallback(new MenuButtonEvent(button));
            }
        }
    }

    /** Opens the saved part, or creates it when the file is missing; either way it becomes the work part. */
    private static void openWorkPart(String path) throws Exception {
        if (new File(path).isFile()) {
            ((Session) SessionFactory.get("Session")).parts().openDisplay(path);
        } else {
            ((UFSession) SessionFactory.get("UFSession")).part().newPart(path, 1);
        }
    }

    /** The action on the first ACTIONS line after "BUTTON button" in the menu scripts, or null. */
    private static String findAction(String button) throws Exception {
        String userDir = System.getenv("UGII_USER_DIR");
        File[] scripts = userDir == null ? null
                : new File(userDir, "startup").listFiles((dir, name) -> name.endsWith(".men"));
        if (scripts == null) {
            return null;
        }
        Arrays.sort(scripts);
        for (File script : scripts) {
            boolean inButton = false;
            for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
                String[] words = line.trim().split("\\s+", 2);
                if ("BUTTON".equals(words[0])) {
                    inButton = words.length > 1 && button.equals(words[1].trim());
                } else if (inButton && "ACTIONS".equals(words[0]) && words.length > 1) {
                    return words[1].trim();
                }
            }
        }
        return null;
    }
}
