// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Direction;
import nxopen.Point;

/** A datum axis through a point along a direction. */
public class DatumAxisBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public DatumAxisBuilder() {
        super("DATUM_AXIS");
    }

    public void setType(Types type) {
        record("type", type);
    }

    public void setPointAndDirection(Point point, Direction direction) {
        record("point", point);
        record("direction", direction);
    }

    @Override
    protected Feature newFeature() {
        return new DatumAxisFeature();
    }

    @Override
    protected void completed(Feature feature) {
        Kernel.recordOf(feature).put("datumAxis",
                Kernel.newDatumAxis(feature, (Point) recorded("point"), (Direction) recorded("direction")));
    }

    public enum Types {
        POINT_AND_DIR
    }
}
