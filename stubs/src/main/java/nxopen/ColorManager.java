// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** The palette: indices 1 to 216 are a 6x6x6 RGB cube in index order (blue fastest). */
public class ColorManager {
    ColorManager() {
    }

    /** The colour at index 1..216, or null for any other index. */
    public NXColor find(int index) {
        if (index < 1 || index > 216) {
            return null;
        }
        int n = index - 1;
        return new NXColor(index, (n / 36) / 5.0, (n / 6 % 6) / 5.0, (n % 6) / 5.0);
    }
}
