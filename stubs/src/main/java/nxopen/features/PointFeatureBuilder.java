// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import nxopen.Point;

/** A point feature holding the point it was given. */
public class PointFeatureBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public PointFeatureBuilder() {
        super("POINT");
    }

    public void setPoint(Point point) {
        record("point", point);
    }

    public Point point() {
        return (Point) recorded("point");
    }

    @Override
    protected Feature newFeature() {
        return new Feature();
    }
}
