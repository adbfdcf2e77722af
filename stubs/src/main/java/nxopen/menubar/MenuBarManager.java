// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.menubar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the menu actions and applications registered with it. The records are
 * package-private so that a stand-in launcher in this package can play NX's part.
 */
public class MenuBarManager {
    /** Action name to its callback, in registration order. */
    final Map<String, ActionCallback> actions = new LinkedHashMap<>();
    /** Application name to its registration, in registration order. */
    final Map<String, Application> applications = new LinkedHashMap<>();

    public void addMenuAction(String action, ActionCallback callback) {
        actions.put(action, callback);
    }

    public void registerApplication(String name, InitializeMenuApplication initialize,
            EnterMenuApplication enter, ExitMenuApplication exit, boolean flag1, boolean flag2, boolean flag3) {
        applications.put(name, new Application(name, initialize, enter, exit, new boolean[] {flag1, flag2, flag3}));
    }

    /** One registerApplication call. */
    static final class Application {
        final String name;
        final InitializeMenuApplication initialize;
        final EnterMenuApplication enter;
        final ExitMenuApplication exit;
        final boolean[] flags;

        Application(String name, InitializeMenuApplication initialize, EnterMenuApplication enter,
                ExitMenuApplication exit, boolean[] flags) {
            this.name = name;
            this.initialize = initialize;
            this.enter = enter;
            this.exit = exit;
            this.flags = flags;
        }
    }

    public interface ActionCallback {
        CallbackStatus actionCallback(MenuButtonEvent event);
    }

    public interface InitializeMenuApplication {
        int initializeMenuApplication();
    }

    public interface EnterMenuApplication {
        int enterMenuApplication();
    }

    public interface ExitMenuApplication {
        int exitMenuApplication();
    }

    public enum CallbackStatus {
        CONTINUE
    }
}
