/*
 * Creates a datum axis feature through a given point along a given direction in the work part.
 * Point and direction values are read from DTOs with null fallbacks, turned into an NX Point and
 * Direction, and committed through a DatumAxisBuilder that is destroyed afterwards. An Axis is
 * also built on the new datum and evaluated, but the method returns the datum axis itself.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.util.ObjectUtil;

import com.valrelin.nxopen.dto.Direct;
import com.valrelin.nxopen.dto.Point;

import nxopen.Axis;
import nxopen.DatumAxis;
import nxopen.Direction;
import nxopen.Part;
import nxopen.Point3d;
import nxopen.Sense;
import nxopen.SmartObject;
import nxopen.Vector3d;
import nxopen.features.DatumAxisBuilder;
import nxopen.features.DatumAxisFeature;

public class AxisUtil {

    /**
     * Creates a datum axis through point along direct and returns it. Null point coordinates count
     * as 0.
     */
    public static DatumAxis createAxis(Direct direct, Point point, Part workPart) throws Exception {

        // 通过点和方向创建基准轴
        DatumAxisBuilder builder = workPart.features().createDatumAxisBuilder(null);

        Point3d point3d = new Point3d(
                ObjectUtil.isNotNull(point.getX()) ? point.getX() : 0,
                ObjectUtil.isNotNull(point.getY()) ? point.getY() : 0,
                ObjectUtil.isNotNull(point.getZ()) ? point.getZ() : 0
        );

        // Each component takes dx/dy/dz when set, else x/y/z, else 0. Example: dx=0, x=1 gives 0,
        // as in FeatureUtil and HoleUtil.
        Vector3d vector3d = new Vector3d(
                resolveDirectionComponent(direct.getDx(), direct.getX()),
                resolveDirectionComponent(direct.getDy(), direct.getY()),
                resolveDirectionComponent(direct.getDz(), direct.getZ())
        );

        Direction direction = workPart.directions().createDirection(
                point3d,
                vector3d, SmartObject.UpdateOption.WITHIN_MODELING
        );

        builder.setType(DatumAxisBuilder.Types.POINT_AND_DIR);

        // A copy of the same coordinates becomes the through point given to the builder.
        Point3d point3dOfPoint = new Point3d(
                point3d.x,
                point3d.y,
                point3d.z
        );

        nxopen.Point throughPoint = workPart.points().createPoint(point3dOfPoint);
        builder.setPointAndDirection(throughPoint, direction);

        // commitFeature's result is cast to DatumAxisFeature, matching the POINT_AND_DIR type set
        // above; the builder is destroyed once the feature exists.
        DatumAxisFeature datumAxisFeature = (DatumAxisFeature) builder.commitFeature();
        builder.destroy();
        // A second Direction follows the new datum axis in its forward sense, and the Axis built
        // from it is evaluated.
        Direction axisDirection = workPart.directions().createDirection(
                datumAxisFeature.datumAxis(),
                Sense.FORWARD, SmartObject.UpdateOption.WITHIN_MODELING
        );

        Axis axis = workPart.axes().createAxis(null,axisDirection, SmartObject.UpdateOption.WITHIN_MODELING);
        axis.evaluate();

        return datumAxisFeature.datumAxis();

    }

    /**
     * Returns preferred when not null, else fallback when not null, else 0; for example (null,
     * 2.5) gives 2.5 and (null, null) gives 0.
     */
    private static double resolveDirectionComponent(Double preferred, Double fallback) {
        if (ObjectUtil.isNotNull(preferred)) {
            return preferred;
        }
        return ObjectUtil.isNotNull(fallback) ? fallback.doubleValue() : 0;
    }
}
