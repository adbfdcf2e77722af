// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.menubar;

/** The event given to an action callback: it names the button pressed. */
public class MenuButtonEvent {
    private final ActiveButton activeButton;

    MenuButtonEvent(String buttonName) {
        activeButton = new ActiveButton(buttonName);
    }

    public ActiveButton activeButton() {
        return activeButton;
    }

    public static final class ActiveButton {
        private final String buttonName;

        private ActiveButton(String buttonName) {
            this.buttonName = buttonName;
        }

        public String buttonName() {
            return buttonName;
        }
    }
}
