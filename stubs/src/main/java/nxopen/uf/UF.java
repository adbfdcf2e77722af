// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.uf;

/** Failure messages; the session's implementation knows the codes the stand-in throws. */
public abstract class UF {
    protected UF() {
    }

    public abstract String getTranslatedFailMessage(int code);

    public abstract String getFailMessage(int code);
}
