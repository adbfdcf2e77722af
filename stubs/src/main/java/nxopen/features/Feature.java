// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.NXObject;
import nxopen.Section;

/**
 * A feature of a part: journal identifier KIND(n), custom name, and the values its builder was
 * given (copied at commit). Its parents are the features behind those values.
 */
public class Feature extends NXObject {
    private static final long serialVersionUID = 1L;

    Feature() {
    }

    private boolean suppressed;

    public void setName(String name) {
        rename(name);
    }

    /** The custom name when one was set, else the journal identifier. */
    public String getFeatureName() {
        return displayName();
    }

    public Feature[] getParents() {
        return Kernel.parentsOf(this);
    }

    public NXObject[] getEntities() {
        return Kernel.entitiesOf(this);
    }

    public boolean suppressed() {
        return suppressed;
    }

    /** The stand-in's features update without errors. */
    public String[] getFeatureErrorMessages() {
        return new String[0];
    }

    public void suppress() {
        suppressed = true;
    }

    public Section[] getSections() {
        return Kernel.sectionsOf(this);
    }

    public enum BooleanType {
        UNITE,
        SUBTRACT,
        INTERSECT
    }
}
