// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import nxopen.menubar.MenuBarManager;

/** The user interface session: only its menu bar manager, which records what is registered. */
public class UI {
    private final MenuBarManager menuBarManager = new MenuBarManager();

    UI() {
    }

    public MenuBarManager menuBarManager() {
        return menuBarManager;
    }
}
