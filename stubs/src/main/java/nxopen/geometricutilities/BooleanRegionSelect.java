// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.geometricutilities;

import java.util.Arrays;

import nxopen.TaggedObject;

public class BooleanRegionSelect extends TaggedObject {
    private static final long serialVersionUID = 1L;

    public void assignTargets(TaggedObject[] targets) {
        record("targets", targets == null ? null : Arrays.asList(targets.clone()));
    }
}
