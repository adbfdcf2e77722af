// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.io.Serializable;

/** A 3x3 matrix; as an orientation its rows are the X, Y and Z axes. */
public class Matrix3x3 implements Serializable {
    private static final long serialVersionUID = 1L;

    public double xx;
    public double xy;
    public double xz;
    public double yx;
    public double yy;
    public double yz;
    public double zx;
    public double zy;
    public double zz;

    @Override
    public String toString() {
        return "[" + Listing.xyz(xx, xy, xz) + ", " + Listing.xyz(yx, yy, yz) + ", " + Listing.xyz(zx, zy, zz) + "]";
    }
}
