// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** The session: its parts, update manager, undo marks and the active sketch. One per JVM. */
public class Session {
    final PartCollection parts = new PartCollection();
    final Update update = new Update();
    private final LogFile logFile = new LogFile();
    private final Preferences preferences = new Preferences();
    Sketch activeSketch;
    private int lastUndoMark;

    Session() {
    }

    public PartCollection parts() {
        return parts;
    }

    public LogFile logFile() {
        return logFile;
    }

    public Update updateManager() {
        return update;
    }

    public Preferences preferences() {
        return preferences;
    }

    /** Increasing mark ids, from 1. */
    public int setUndoMark(MarkVisibility visibility, String name) {
        // Unlike NX, no state is saved to roll back to, and the visibility and name are ignored.
        return ++lastUndoMark;
    }

    /** The sketch last activated. */
    public Sketch activeSketch() {
        return activeSketch;
    }

    public enum MarkVisibility {
        INVISIBLE
    }

    /** The session log: written to standard error. */
    public static final class LogFile {
        private LogFile() {
        }

        public void writeLine(String line) {
            // NX writes the line to its log file; this stub only prints it.
            System.err.println(line);
        }
    }

    public static final class Preferences {
        private final Modeling modeling = new Modeling();

        private Preferences() {
        }

        public Modeling modeling() {
            return modeling;
        }

        public static final class Modeling {
            private Modeling() {
            }

            public void notifyOnDelete() {
            }
        }
    }
}
