/*
 * Turns two-dimensional shape DTOs into NX geometry inside the session's active sketch, so a
 * sketch must be active before any method is called. Each method puts the given coordinates into a
 * Vector3 with z = 0 (points may carry their own z) and transforms it by the matrix that
 * Matrix4.init builds from the list. It then creates the curve or point in the work part, adds it
 * to the sketch with no inferred constraints and updates the sketch. Arcs, circles and ellipses
 * take their orientation from the active sketch, while their angles come from the untransformed
 * sketch coordinates.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.BooleanUtil;

import com.valrelin.nxopen.dto.Arc;
import com.valrelin.nxopen.dto.Circle;
import com.valrelin.nxopen.dto.Ellipse;
import com.valrelin.nxopen.dto.EllipseArc;
import com.valrelin.nxopen.dto.Line;
import com.valrelin.nxopen.dto.Matrix4;
import com.valrelin.nxopen.dto.Point;
import com.valrelin.nxopen.dto.Spline;
import com.valrelin.nxopen.dto.Vector3;

import java.util.List;

import nxopen.Expression;
import nxopen.NXMatrix;
import nxopen.Part;
import nxopen.Point3d;
import nxopen.Scalar;
import nxopen.Session;
import nxopen.Sketch;
import nxopen.SmartObject;
import nxopen.Unit;
import nxopen.features.GeometricConstraintData;
import nxopen.features.SketchSplineBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 几何相关工具类
 */

public class GeometryUtil {
	
	 private static final Logger log = LoggerFactory.getLogger(GeometryUtil.class);
	
    /**
     * 创建一个线段实体
     *
     * @param lineEntity 线段实体
     * @param matrix     变换矩阵
     * @throws Exception 异常信息
     */
    public static void createLine(Line lineEntity, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        Vector3 startPoint = new Vector3(lineEntity.getX1(), lineEntity.getY1(), 0.0D);
        startPoint.applyMatrix4(Matrix4.init(matrix));
        Vector3 endPoint = new Vector3(lineEntity.getX2(), lineEntity.getY2(), 0.D);
        endPoint.applyMatrix4(Matrix4.init(matrix));
        // Both endpoints go through the same matrix; the line is created in the part first and
        // only then joined to the sketch.
        nxopen.Line line = workPart.curves().createLine(new Point3d(startPoint.getX(), startPoint.getY(), startPoint.getZ()), new Point3d(endPoint.getX(), endPoint.getY(), endPoint.getZ()));
        theSession.activeSketch().addGeometry(line, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        theSession.activeSketch().update();
    }

    /**
     * 创建一个圆弧
     *
     * @param arcDto 圆弧数据传输对象
     * @param matrix     变换矩阵
     * @throws Exception 异常信息
     */
    public static void createArc(Arc arcDto, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        Vector3 centerPoint = new Vector3(arcDto.getCenter().getX(), arcDto.getCenter().getY(), 0.D);
        centerPoint.applyMatrix4(Matrix4.init(matrix));
        Point3d center = new Point3d(centerPoint.getX(), centerPoint.getY(), centerPoint.getZ());
        // atan2 of each offset from the centre gives degrees in (-180, 180]. For example, with
        // centre (0, 0), a start at (1, 0) gives 0 and an end at (0, 1) gives 90.
        double startAngle = Math.toDegrees(Math.atan2(arcDto.getStart().getY() - arcDto.getCenter().getY(), arcDto.getStart().getX() - arcDto.getCenter().getX()));
        double endAngle = Math.toDegrees(Math.atan2(arcDto.getEnd().getY() - arcDto.getCenter().getY(), arcDto.getEnd().getX() - arcDto.getCenter().getX()));
        // When sweep is set the two angles swap, so the example becomes start 90 and end 0.
        if (arcDto.getSweep()) {
            double temp = startAngle;
            startAngle = endAngle;
            endAngle = temp;
        }
        NXMatrix nXMatrix = theSession.activeSketch().orientation();
        // Radius and angles come straight from the DTO, and only the centre passes through the
        // matrix; the degrees are turned back into radians, so 90 becomes π/2.
        nxopen.Arc arc = workPart.curves().createArc(center, nXMatrix, arcDto.getRadius(), startAngle * Math.PI / 180.0D, endAngle * Math.PI / 180.0D);
        theSession.activeSketch().addGeometry(arc, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        theSession.activeSketch().update();
    }

    /**
     * 创建一个圆
     *
     * @param circle 圆数据传输对象
     * @param matrix     变换矩阵
     * @throws Exception 异常信息
     */
    public static void createCircle(Circle circle, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        Vector3 point = new Vector3(circle.getCenter().getX(), circle.getCenter().getY(), 0.D);
        point.applyMatrix4(Matrix4.init(matrix));
        Point3d center = new Point3d(point.getX(), point.getY(), point.getZ());
        NXMatrix nXMatrix = theSession.activeSketch().orientation();
        // A full circle is an arc from 0 to 2π around the transformed centre, in the orientation
        // of the sketch.
        nxopen.Arc arc = workPart.curves().createArc(center, nXMatrix, circle.getRadius(), 0.0d, 2 * Math.PI);
        theSession.activeSketch().addGeometry(arc, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        theSession.activeSketch().update();
    }

    /**
     * 创建一个椭圆实体
     *
     * @param ellipseDTO 椭圆数据传输对象
     * @param matrix         变换矩阵
     * @throws Exception 异常信息
     */
    public static void createEllipse(Ellipse ellipseDTO, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        Vector3 centerVector = new Vector3(ellipseDTO.getCenter().getX(), ellipseDTO.getCenter().getY(), 0.D);
        centerVector.applyMatrix4(Matrix4.init(matrix));
        Point3d center = new Point3d(centerVector.getX(), centerVector.getY(), centerVector.getZ());
        NXMatrix nXMatrix = theSession.activeSketch().orientation();
        // The closed ellipse spans parameters 0 to 2π, and the rotation angle from the DTO is
        // passed unchanged, in radians, as createEllipseArc treats it.
        nxopen.Ellipse ellipse = workPart.curves().createEllipse(center, ellipseDTO.getRx(), ellipseDTO.getRy(), 0.0D, 2 * Math.PI, ellipseDTO.getAngle(), nXMatrix);
        theSession.activeSketch().addGeometry(ellipse, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        theSession.activeSketch().update();
    }

    /**
     * 创建一个椭圆弧
     *
     * @param ellipseArcDTO 椭圆弧数据传输对象
     * @param matrix         变换矩阵
     * @throws Exception 异常信息
     */
    public static void createEllipseArc(EllipseArc ellipseArcDTO, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        Vector3 centerVector = new Vector3(ellipseArcDTO.getCenter().getX(), ellipseArcDTO.getCenter().getY(), 0.D);
        centerVector.applyMatrix4(Matrix4.init(matrix));
        Point3d center = new Point3d(centerVector.getX(), centerVector.getY(), centerVector.getZ());
        NXMatrix nXMatrix = theSession.activeSketch().orientation();

        // 1、计算起点和终点相对于中心点的偏移（与 createArc 一样取草图自身的二维坐标）
        double dxStart = ellipseArcDTO.getStart().getX() - ellipseArcDTO.getCenter().getX();
        double dyStart = ellipseArcDTO.getStart().getY() - ellipseArcDTO.getCenter().getY();
        double dxEnd = ellipseArcDTO.getEnd().getX() - ellipseArcDTO.getCenter().getX();
        double dyEnd = ellipseArcDTO.getEnd().getY() - ellipseArcDTO.getCenter().getY();

        // 2、旋转到椭圆的局部坐标系
        double cos = Math.cos(-ellipseArcDTO.getAngle());
        double sin = Math.sin(-ellipseArcDTO.getAngle());

        // Rotating each offset by minus the ellipse angle puts it on the ellipse's own axes.
        // Example: angle π/2 and start offset (0, 1) give cos = 0 and sin = -1, so u = 1 and v =
        // 0, which lies on the first axis.
        double uStart = dxStart * cos - dyStart * sin;
        double vStart = dxStart * sin + dyStart * cos;
        double uEnd = dxEnd * cos - dyEnd * sin;
        double vEnd = dxEnd * sin + dyEnd * cos;

        // 3、计算局部坐标系下的起止角度（范围 (-π, π]）
        double startAngleRad = Math.atan2(vStart, uStart);
        double endAngleRad = Math.atan2(vEnd, uEnd);

        // 4、根据 sweep 调整角度方向
        if (BooleanUtil.isFalse(ellipseArcDTO.getSweep())) {
            if (endAngleRad >= startAngleRad) {
                endAngleRad -= 2 * Math.PI; // 强制起点 > 终点
            }
        } else {
            if (endAngleRad <= startAngleRad) {
                endAngleRad += 2 * Math.PI; // 强制起点 < 终点
            }
            // After the step above, end always exceeds start, so this swap always runs.
            if (endAngleRad > startAngleRad) {
                // 交换起点和终点
                double temp = startAngleRad;
                startAngleRad = endAngleRad;
                endAngleRad = temp;
            }
        }
        // 5. 创建椭圆弧
        nxopen.Ellipse ellipse = workPart.curves().createEllipse(center, ellipseArcDTO.getRx(), ellipseArcDTO.getRy(), startAngleRad, endAngleRad, ellipseArcDTO.getAngle(), nXMatrix);
        theSession.activeSketch().addGeometry(ellipse, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        theSession.activeSketch().update();
    }

    /**
     * 创建一个样条曲线
     *
     * @param spline       样条曲线数据传输对象
     * @param matrix 变换矩阵
     * @throws Exception 异常信息
     */
    public static void createSpline(Spline spline, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        // Fit points come from resolveFitPoints; a null or empty result throws before any builder
        // is made.
        List<Point> fitPoints = spline.resolveFitPoints();

        if (CollectionUtil.isEmpty(fitPoints)) {
            throw new IllegalArgumentException("spline 缺少拟合点（fitPoints 或 points）");
        }
        // There is no addGeometry call in this method; the spline comes from the builder's commit.
        SketchSplineBuilder sketchSplineBuilder = workPart.features().createSketchSplineBuilder(null);
        try {
            for (Point pointDTO : fitPoints) {
                // A null coordinate counts as 0, so a point missing y sits at y = 0 before the
                // matrix is applied.
                double x = pointDTO.getX() != null ? pointDTO.getX() : 0.0;
                double y = pointDTO.getY() != null ? pointDTO.getY() : 0.0;
                Vector3 pointVector = new Vector3(x, y, 0.D);
                pointVector.applyMatrix4(Matrix4.init(matrix));
                Point3d point3D = new Point3d(pointVector.getX(), pointVector.getY(), pointVector.getZ());
                // Each transformed fit point becomes an NX point, is wrapped in geometric
                // constraint data and is appended to the builder's constraint manager in list
                // order.
                nxopen.Point point = workPart.points().createPoint(point3D);
                GeometricConstraintData geometricConstraintData = sketchSplineBuilder.constraintManager().createGeometricConstraintData();
                geometricConstraintData.setPoint(point);
                sketchSplineBuilder.constraintManager().append(geometricConstraintData);
            }
            // Commit comes before the sketch update, and the builder is destroyed last, also when a
            // step throws.
            sketchSplineBuilder.commit();
            theSession.activeSketch().update();
        } finally {
            sketchSplineBuilder.destroy();
        }
    }

    /**
     * 创建一个点
     *
     * @param point       点数据传输对象
     * @param matrix  变换矩阵
     * @throws Exception 异常信息
     */
    public static void createPoint(Point point, List<Double> matrix, Session theSession, Part workPart) throws Exception {
        // Only z may be null, in which case it defaults to 0; x and y are unboxed directly and
        // must be non-null.
        double z = point.getZ() != null ? point.getZ() : 0.0;
        Vector3 pointVector3 = new Vector3(point.getX(), point.getY(), z);
        pointVector3.applyMatrix4(Matrix4.init(matrix));
        // Each transformed coordinate becomes a system expression in the unit found by the name
        // MilliMeter, so x = 12.5 gives the string "12.5". The expressions are wrapped in scalars,
        // and the point is built from those three scalars, which hold its position.
        Unit unit = workPart.unitCollection().findObject("MilliMeter");
        Expression expressionX = workPart.expressions().createSystemExpressionWithUnits(String.valueOf(pointVector3.getX()), unit);
        Expression expressionY = workPart.expressions().createSystemExpressionWithUnits(String.valueOf(pointVector3.getY()), unit);
        Expression expressionZ = workPart.expressions().createSystemExpressionWithUnits(String.valueOf(pointVector3.getZ()), unit);
        Scalar scalarX = workPart.scalars().createScalarExpression(expressionX, Scalar.DimensionalityType.NONE, SmartObject.UpdateOption.WITHIN_MODELING);
        Scalar scalarY = workPart.scalars().createScalarExpression(expressionY, Scalar.DimensionalityType.NONE, SmartObject.UpdateOption.WITHIN_MODELING);
        Scalar scalarZ = workPart.scalars().createScalarExpression(expressionZ, Scalar.DimensionalityType.NONE, SmartObject.UpdateOption.WITHIN_MODELING);
        nxopen.Point nxPoint = workPart.points().createPoint(scalarX, scalarY, scalarZ, SmartObject.UpdateOption.WITHIN_MODELING);
        theSession.activeSketch().addGeometry(nxPoint, Sketch.InferConstraintsOption.INFER_NO_CONSTRAINTS);
        theSession.activeSketch().update();
    }




}
