/*
 * Names curve and surface kinds by string code; getValue returns the code and equals(String)
 * matches input text ignoring case, so "plane" or "PLANE" selects PLANE.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum TopologyType {

    LINE("line"),
    ARC("arc"),
    CIRCLE("circle"),
    ELLIPSE("ellipse"),
    ELLIPSE_ARC("EllipseArc"),
    PLANE("plane"),
    B_SPLINE_CURVE("bSplineCurve"),
    CYLINDER_SURFACE("cylinderSurface");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    public String getValue() {
        return value;
    }

    private TopologyType(String value) {
        this.value = value;
    }
}
