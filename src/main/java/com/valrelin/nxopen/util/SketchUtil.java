/*
 * Creates a named, active NX sketch from a SketchDTO's 16-value matrix. A datum plane is committed
 * through the origin with the normalised normal. An xform built from that plane, the matrix's x
 * axis and the origin point then defines a coordinate system for an in-place sketch builder. After
 * commit the sketch is activated with the view reoriented and given the DTO's name, with one retry
 * using a timestamp when naming fails.
 */
package com.valrelin.nxopen.util;

import com.valrelin.nxopen.dto.SketchDTO;

import java.util.List;

import nxopen.CartesianCoordinateSystem;
import nxopen.Direction;
import nxopen.Part;
import nxopen.Point;
import nxopen.Point3d;
import nxopen.Sketch;
import nxopen.SketchInPlaceBuilder;
import nxopen.SmartObject;
import nxopen.Vector3d;
import nxopen.Xform;
import nxopen.features.DatumPlaneBuilder;
import nxopen.features.DatumPlaneFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SketchUtil {

    private static final Logger log = LoggerFactory.getLogger(SketchUtil.class);

    public static Sketch createSketch(Part workPart, SketchDTO sketchDTO) throws Exception {
        log.info("生成草图：{} 中", sketchDTO.getName());
        List<Double> matrix = sketchDTO.getMatrix();
        // Entries 12 to 14 hold the origin, 8 to 10 the plane normal and 0 to 2 the x axis, so the
        // matrix must have at least 15 values.
        Point3d origin = new Point3d(matrix.get(12), matrix.get(13), matrix.get(14));

        double nx = matrix.get(8);
        double ny = matrix.get(9);
        double nz = matrix.get(10);

        // The x axis is passed on without normalising; only the normal is checked and scaled.
        double xDirX = matrix.get(0);
        double xDirY = matrix.get(1);
        double xDirZ = matrix.get(2);

        // A normal shorter than 1e-12, such as (0,0,0), throws before any NX object is created.
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1e-12) {
            throw new IllegalStateException("法向量为零，无法确定平面方向");
        }
        Vector3d normal = new Vector3d(nx / length, ny / length, nz / length);
        // This point only places the datum plane; a second point at the same origin is created
        // below for the xform.
        Point throughPoint = workPart.points().createPoint(origin);
        // 1. 草图平面
        Direction normalDirection = workPart.directions().createDirection(origin, normal, SmartObject.UpdateOption.WITHIN_MODELING);
        DatumPlaneBuilder datumPlaneBuilder = workPart.features().createDatumPlaneBuilder(null);
        datumPlaneBuilder.setPointAndDirection(throughPoint, normalDirection);
        DatumPlaneFeature datumPlaneFeature = (DatumPlaneFeature) datumPlaneBuilder.commitFeature();
        datumPlaneBuilder.destroy();


        // 2. 草图
        SketchInPlaceBuilder sketchInPlaceBuilder = workPart.sketches().createSketchInPlaceBuilder2(null);

        Point point = workPart.points().createPoint(origin);
        Vector3d xDir = new Vector3d(xDirX, xDirY, xDirZ);
        // The x direction is anchored at the world origin rather than the sketch origin, and the
        // xform takes its origin from point.
        Direction xDirection = workPart.directions().createDirection(
                new Point3d(0.0, 0.0, 0.0),  // 起始点
                xDir,                         // 方向向量
                SmartObject.UpdateOption.WITHIN_MODELING// 更新选项
        );
        // 创建变换矩阵（坐标系基于平面）
        Xform xform = workPart.xforms().createXformByPlaneXDirPoint(
                datumPlaneFeature.datumPlane(),  // 基准平面
                xDirection,    // X轴方向
                point,    // 原点位置
                SmartObject.UpdateOption.WITHIN_MODELING,
                0.625,
                false,
                false
        );
        CartesianCoordinateSystem coordinateSystem = workPart.coordinateSystems()
                .createCoordinateSystem(
                        xform,                    // 变换矩阵
                        SmartObject.UpdateOption.WITHIN_MODELING  // 更新选项
                );
        // The coordinate system is set on the builder before commit, so the committed sketch is
        // placed from it.
        sketchInPlaceBuilder.setCsystem(coordinateSystem);
        sketchInPlaceBuilder.setSketchOrigin(sketchInPlaceBuilder.sketchOrigin());
        // 提交草图
        Sketch sketch = (Sketch) sketchInPlaceBuilder.commit();
        // The builder is destroyed only after commit has returned the sketch that is activated and
        // named next.
        sketchInPlaceBuilder.destroy();

        // 激活草图
        sketch.activate(Sketch.ViewReorient.TRUE);

        // 3. 命名（设置失败时追加时间戳重试）
        setSketchName(sketch, sketchDTO.getName());
        log.info("生成草图：{} 成功", sketchDTO.getName());
        return sketch;
    }

    /**
     * On a failure (a name already taken) the current milliseconds are appended and setName is
     * tried once more, e.g. "S1" becomes "S1" plus a timestamp. A null name becomes "null" plus a
     * timestamp. A name that fails again fails for another reason: that error is logged and the
     * sketch keeps its own name.
     */
    private static void setSketchName(Sketch sketch, String name) {
        try {
            sketch.setName(name);
        } catch (Exception e) {
            name = name + System.currentTimeMillis();
            try {
                sketch.setName(name);
            } catch (Exception again) {
                log.error("草图命名失败：{}", name, again);
            }
        }
    }

}
