// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.uf;

/** What UFEval.initialize hands back for a tag. */
public abstract class UFVariant {
    protected UFVariant() {
    }

}
