/*
 * Builds NX planes from a 16-value placement matrix, reading the normal from entries 8 to 10 and
 * the origin from entries 12 to 14. createPlane makes a smart plane object with no feature behind
 * it. createDatumPlane commits a datum plane feature through a point along a direction and returns
 * that feature's plane.
 */
package com.valrelin.nxopen.util;

import java.util.List;

import nxopen.DatumPlane;
import nxopen.Direction;
import nxopen.Part;
import nxopen.Plane;
import nxopen.Point;
import nxopen.Point3d;
import nxopen.SmartObject;
import nxopen.Vector3d;
import nxopen.features.DatumPlaneBuilder;
import nxopen.features.DatumPlaneFeature;

public class PlaneUtil {

    /**
     * 手搓不带 featuretree 的 Plane（不用草图编辑）
     */
    public static Plane createPlane(List<Double> matrix, Part workPart) throws Exception {
        Point3d origin = new Point3d(matrix.get(12), matrix.get(13), matrix.get(14));

        double nx = matrix.get(8);
        double ny = matrix.get(9);
        double nz = matrix.get(10);

        // The normal is normalised before use, so (0,0,2) becomes (0,0,1). A length below 1e-12
        // throws IllegalStateException rather than handing a degenerate direction to NX.
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1e-12) {
            throw new IllegalStateException("法向量为零，无法确定平面方向");
        }

        Vector3d normal = new Vector3d(nx / length, ny / length, nz / length);
        return workPart.planes().createPlane(origin, normal, SmartObject.UpdateOption.WITHIN_MODELING);
    }

    /**
     * 创建 DatumPlane
     */
    public static DatumPlane createDatumPlane(List<Double> matrix,Part workPart) throws Exception {
        Point3d origin = new Point3d(matrix.get(12), matrix.get(13), matrix.get(14));

        double nx = matrix.get(8);
        double ny = matrix.get(9);
        double nz = matrix.get(10);

        // The same zero-normal check as createPlane runs here before any NX object is created.
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1e-12) {
            throw new IllegalStateException("法向量为零，无法确定平面方向");
        }

        Vector3d normal = new Vector3d(nx / length, ny / length, nz / length);

        // 先创建方向
        Direction normalDirection = workPart.directions().createDirection(
                origin, normal, SmartObject.UpdateOption.WITHIN_MODELING);

        // 创建基准平面特征
        DatumPlaneBuilder builder = workPart.features().createDatumPlaneBuilder(null);

        // 创建点
        Point throughPoint = workPart.points().createPoint(origin);
        // The datum plane passes through throughPoint and faces along normalDirection, and both
        // are built at the same origin.
        builder.setPointAndDirection(throughPoint, normalDirection);
        DatumPlaneFeature datumPlaneFeature = (DatumPlaneFeature) builder.commitFeature();
        // The builder is released once commitFeature has produced the feature, and the plane is
        // read from that feature afterwards.
        builder.destroy();
        DatumPlane datumPlane = datumPlaneFeature.datumPlane();

        // 不反转 section 方向
        datumPlane.setReverseSection(false);
        return datumPlane;

    }

}
