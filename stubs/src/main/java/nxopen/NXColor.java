// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.io.Serializable;

/** A palette colour; channels from 0 to 1. */
public class NXColor implements Serializable {
    private static final long serialVersionUID = 1L;

    final int index;
    final double r;
    final double g;
    final double b;

    NXColor(int index, double r, double g, double b) {
        this.index = index;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public String label() {
        return "RGB(" + Math.round(r * 255) + "," + Math.round(g * 255) + "," + Math.round(b * 255) + ")";
    }

    public int handle() {
        return index;
    }

    public Rgb getRgb() {
        Rgb rgb = new Rgb();
        rgb.r = r;
        rgb.g = g;
        rgb.b = b;
        return rgb;
    }

    @Override
    public String toString() {
        return "colour " + index + " " + label();
    }

    public static class Rgb {
        public double r;
        public double g;
        public double b;

        Rgb() {
        }
    }
}
