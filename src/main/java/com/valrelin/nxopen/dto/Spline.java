/*
 * Carries a spline curve request: a type code plus control points, fit points, knots,
 * multiplicities, weights, degree and a closed flag.
 */
package com.valrelin.nxopen.dto;

import cn.hutool.core.collection.CollectionUtil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建样条曲线
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Spline extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 拟合样条（0），封闭拟合样条(1) ，B样条(2), 线性面(3) ,封闭B样条(4) ,控制多边形(5)样条
     */
    private String splineType;
    private List<Point> controlPoints;
    private List<Point> fitPoints;
    private List<Point> points;
    private List<Double> knots;
    private List<Double> mults;
    private Integer degree;
    private List<Double> weights;
    private Boolean closed;

    public List<Point> resolveFitPoints() {
        // Fit points come from fitPoints when it has entries, otherwise from points, otherwise
        // from a new empty list. For example, an empty fitPoints and a three-entry points returns
        // those three. Because this method is not named as a getter, Lombok's getFitPoints and
        // getPoints still return the raw fields, which may be null.
        if (CollectionUtil.isNotEmpty(this.fitPoints)) {
            return this.fitPoints;
        }
        if(CollectionUtil.isNotEmpty(this.points)){
         return this.points;
        }
        return new ArrayList<>();
    }

    public List<Point> getControlPoints() {
        // Like getKnots, getMults and getWeights, this replaces the Lombok getter, so a null or
        // empty field yields a fresh empty list that the field never sees.
        if (CollectionUtil.isNotEmpty(this.controlPoints)) {
            return this.controlPoints;
        }
        return new ArrayList<>();
    }

    public List<Double> getKnots() {
        if (CollectionUtil.isNotEmpty(this.knots)) {
            return this.knots;
        }
        return new ArrayList<>();
    }

    public List<Double> getMults() {
        if (CollectionUtil.isNotEmpty(this.mults)) {
            return this.mults;
        }
        return new ArrayList<>();
    }

    public List<Double> getWeights() {
        if (CollectionUtil.isNotEmpty(this.weights)) {
            return this.weights;
        }
        return new ArrayList<>();
    }
}
