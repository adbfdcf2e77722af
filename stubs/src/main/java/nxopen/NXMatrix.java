// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** An orientation held by a sketch or an arc; element() rows are the X, Y and Z axes. */
public class NXMatrix extends NXObject {
    private static final long serialVersionUID = 1L;

    final Matrix3x3 element;

    NXMatrix(Matrix3x3 element) {
        this.element = Geom.copy(element);
    }

    public Matrix3x3 element() {
        return Geom.copy(element);
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
