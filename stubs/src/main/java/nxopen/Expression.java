// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** An expression: its right-hand side as text, and its unit when one was given. */
public class Expression extends NXObject {
    private static final long serialVersionUID = 1L;

    String rhs;
    Unit unit;

    Expression() {
    }

    public void setRightHandSide(String rightHandSide) {
        // Stores any text unchecked; NX rejects a formula it cannot evaluate.
        rhs = rightHandSide;
    }

    @Override
    public String toString() {
        return rhs;
    }
}
