/*
 * Names the revolve extent kinds by string code; equals(String) tests input text against a
 * constant's code ignoring case, so "Symmetry" matches SYMMETRY.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum RotateType {

    //completely  直到全部
    //oneDirection  一个方向
    //symmetry  对称
    //twoDirection  两个方向

    COMPLETELY("completely"),
    ONE_DIRECTION("oneDirection"),
    SYMMETRY("symmetry"),
    TWO_DIRECTION("twoDirection");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private RotateType(String value) {
        this.value = value;
    }
}
