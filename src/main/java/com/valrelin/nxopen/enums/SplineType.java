/*
 * Names how a spline is defined, by control points or fit points; getValue exposes the code and
 * equals matches text ignoring case.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum SplineType {

    CONTROL_POINTS("controlPoint"),
    FIT_POINTS("fitPoint");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private SplineType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
