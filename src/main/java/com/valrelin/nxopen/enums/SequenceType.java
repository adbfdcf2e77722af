/*
 * Lists the modeling step kinds, from sketch through sweep, each with a string code;
 * equals(String) matches input text ignoring case, so "LinearArray" selects LINEAR_ARRAY.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum SequenceType {

    SKETCH("sketch"),
    EXTRUDE("extrude"),
    ROTATE("rotate"),
    MIRROR_FEATURE("mirrorFeature"),
    LOFT("loft"),
    LINEAR_ARRAY("linearArray"),
    POLAR_ARRAY("polarArray"),
    FILLET("fillet"),
    CHAMFER("chamfer"),
    SHELL("shell"),
    HOLE("hole"),
    DRAFT("draft"),
    SWEEP("sweep");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private SequenceType(String value) {
        this.value = value;
    }
}
