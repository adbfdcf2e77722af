/*
 * Names the chamfer kinds by string code; equals(String) compares input text to a constant's code
 * ignoring case, so "TWODISTANCE" matches TWO_DISTANCE.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum ChamferType {

    //equidistant     等距
    //twoDistance     两值
    //distanceAndAngle  角度

    EQUIDISTANT("equidistant"),
    TWO_DISTANCE("twoDistance"),
    DISTANCE_AND_ANGLE("distanceAndAngle");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private ChamferType(String value) {
        this.value = value;
    }
}
