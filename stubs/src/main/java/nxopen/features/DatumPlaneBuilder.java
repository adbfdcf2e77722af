// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Direction;
import nxopen.Point;

/** A datum plane through a point, normal to a direction. */
public class DatumPlaneBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public DatumPlaneBuilder() {
        super("DATUM_PLANE");
    }

    public void setPointAndDirection(Point point, Direction direction) {
        record("point", point);
        record("direction", direction);
    }

    @Override
    protected Feature newFeature() {
        return new DatumPlaneFeature();
    }

    @Override
    protected void completed(Feature feature) {
        Kernel.recordOf(feature).put("datumPlane",
                Kernel.newDatumPlane(feature, (Point) recorded("point"), (Direction) recorded("direction")));
    }
}
