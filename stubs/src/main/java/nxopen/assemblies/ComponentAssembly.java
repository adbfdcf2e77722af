// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.assemblies;

import nxopen.BasePart;
import nxopen.Matrix3x3;
import nxopen.Point3d;
import nxopen.TaggedObject;
import nxopen.positioning.ComponentPositioner;

/** A part's assembly: adds components to it and hands out the positioner. */
public class ComponentAssembly extends TaggedObject {
    private static final long serialVersionUID = 1L;

    public AddComponentData addComponent(BasePart part, String referenceSet, String name, Point3d origin,
            Matrix3x3 orientation, int layer) {
        Component component = new Component(part, referenceSet, name, origin, orientation, layer);
        Kernel.register(Kernel.partOf(this), component, "COMPONENT");
        AddComponentData data = new AddComponentData();
        data.component = component;
        data.loadStatus = new AddComponentData.LoadStatus();
        return data;
    }

    public ComponentPositioner positioner() {
        return new ComponentPositioner();
    }

    public static class AddComponentData {
        public Component component;
        public LoadStatus loadStatus;

        AddComponentData() {
        }

        public static class LoadStatus {
            LoadStatus() {
            }

            /**
             * Does nothing here, unlike NX's dispose, which releases the load status.
             */
            public void dispose() {
            }
        }
    }
}
