// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import nxopen.uf.UF;
import nxopen.uf.UFEval;
import nxopen.uf.UFModeling;

/** The UF side of the session. */
public class UFSession {
    private final Ui ui = new Ui();
    private final Part part = new Part();

    UFSession() {
    }

    public Ui ui() {
        return ui;
    }

    public Part part() {
        return part;
    }

    public UFEval eval() {
        return UFAnswers.EVAL;
    }

    public UFModeling modeling() {
        return UFAnswers.MODELING;
    }

    public UF UF() {
        return UFAnswers.FAIL_MESSAGES;
    }

    public static final class Part {
        private Part() {
        }

        /** Creates the part at path (leaf = file name without .prt) as work and display part. */
        public void newPart(String path, int units) {
            // Returns nothing, unlike NX's newPart, which gives back the tag of the new part.
            SessionFactory.session().parts.newPart(path, units);
        }
    }

    public static final class Ui {
        private final DefaultParent defaultParent = new DefaultParent();

        private Ui() {
        }

        public DefaultParent getDefaultParent() {
            return defaultParent;
        }

        public static final class DefaultParent {
            private DefaultParent() {
            }

            /** 0: the stand-in has no window. */
            public long Pointer() {
                return 0L;
            }
        }
    }
}
