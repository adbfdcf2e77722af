// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.Arrays;
import java.util.List;

/** What a stand-in builder throws when a value NX would need is missing. */
public class NXException extends Exception {
    private static final long serialVersionUID = 1L;

    static final String EMPTY_SECTION = "Section contains no curves";
    static final String NO_EDGES = "No edges were selected";
    static final String NO_FACES = "No faces were selected";
    static final String NO_HOLES = "Holes were not created";
    static final String NO_TARGET = "Boolean operation has no target body";
    static final String NOT_WRITTEN = "Part file could not be written";
    static final String NOT_READ = "Part file could not be read";

    /** Code i + FIRST_CODE is MESSAGES[i]. */
    private static final List<String> MESSAGES = Arrays.asList(
            EMPTY_SECTION, NO_EDGES, NO_FACES, NO_HOLES, NO_TARGET, NOT_WRITTEN, NOT_READ);
    private static final int FIRST_CODE = 990001;

    private final int code;

    NXException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int errorCode() {
        return code;
    }

    static NXException of(String message, String detail) {
        int i = MESSAGES.indexOf(message);
        if (i < 0) {
            throw new IllegalArgumentException("not a stand-in failure: " + message);
        }
        return new NXException(FIRST_CODE + i, detail == null ? message : message + ": " + detail);
    }

    /** The message of a code the stand-in throws, null for any other code. */
    static String messageOf(int code) {
        int i = code - FIRST_CODE;
        return i >= 0 && i < MESSAGES.size() ? MESSAGES.get(i) : null;
    }
}
