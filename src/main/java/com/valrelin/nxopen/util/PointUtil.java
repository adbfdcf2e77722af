/*
 * Creates an associative point feature in the work part from three coordinates. Each coordinate
 * becomes a millimetre system expression and then a dimensionless scalar. The three scalars define
 * a smart point, which a point feature builder commits, and the builder's point is returned.
 */
package com.valrelin.nxopen.util;

import nxopen.Expression;
import nxopen.Part;
import nxopen.Point;
import nxopen.Scalar;
import nxopen.SmartObject;
import nxopen.Unit;
import nxopen.features.PointFeatureBuilder;

public class PointUtil {
    public static Point createPoint(double x, double y, double z, Part workPart) throws Exception {
        Unit unit = workPart.unitCollection().findObject("MilliMeter");
        // String.valueOf supplies Java's text form of the double as the expression value, e.g.
        // 12.5 gives "12.5" and 1e20 gives "1.0E20".
        Expression expX = workPart.expressions().createSystemExpressionWithUnits(
                String.valueOf(x), unit
        );
        Expression expY = workPart.expressions().createSystemExpressionWithUnits(
                String.valueOf(y), unit
        );
        Expression expZ = workPart.expressions().createSystemExpressionWithUnits(
                String.valueOf(z), unit
        );

        Scalar scalarX = workPart.scalars().createScalarExpression(
                expX, Scalar.DimensionalityType.NONE, SmartObject.UpdateOption.WITHIN_MODELING
        );
        Scalar scalarY = workPart.scalars().createScalarExpression(
                expY, Scalar.DimensionalityType.NONE, SmartObject.UpdateOption.WITHIN_MODELING
        );
        Scalar scalarZ = workPart.scalars().createScalarExpression(
                expZ, Scalar.DimensionalityType.NONE, SmartObject.UpdateOption.WITHIN_MODELING
        );
        Point point = workPart.points().createPoint(
                scalarX, scalarY, scalarZ, SmartObject.UpdateOption.WITHIN_MODELING
        );
        PointFeatureBuilder pointBuilder = workPart.baseFeatures().createPointFeatureBuilder(null);
        pointBuilder.setPoint(point);
        pointBuilder.commit();
        // The committed point is read from the builder before destroy is called.
        Point nxPoint = pointBuilder.point();
        pointBuilder.destroy();
        return nxPoint;
    }

}
