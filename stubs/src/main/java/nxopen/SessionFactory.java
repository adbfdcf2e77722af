// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Hands out the one Session, UFSession and UI of the JVM. */
public final class SessionFactory {
    private static final Session SESSION = new Session();
    private static final UFSession UF_SESSION = new UFSession();
    private static final UI UI_SESSION = new UI();

    private SessionFactory() {
    }

    /** "Session", "UFSession" or "UI"; null for any other name. */
    public static Object get(String name) {
        if ("Session".equals(name)) {
            return SESSION;
        }
        if ("UFSession".equals(name)) {
            return UF_SESSION;
        }
        if ("UI".equals(name)) {
            return UI_SESSION;
        }
        return null;
    }

    static Session session() {
        return SESSION;
    }
}
