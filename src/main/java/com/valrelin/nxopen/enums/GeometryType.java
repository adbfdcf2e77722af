/*
 * Maps sketch geometry kinds to string codes; equals(String) matches text ignoring case, so
 * "ellipsearc" selects ELLIPSE_ARC despite its capitalized code.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum GeometryType {

    LINE("line"),
    ARC("arc"),
    CIRCLE("circle"),
    ELLIPSE("ellipse"),
    SPLINE("spline"),
    VERTEX("vertex"),
    ELLIPSE_ARC("EllipseArc");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private GeometryType(String value) {
        this.value = value;
    }
}
