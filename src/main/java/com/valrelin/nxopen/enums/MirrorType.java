/*
 * Names the two mirror targets, feature or solid, and matches input text to either one ignoring
 * case.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum MirrorType {

    FEATURE("feature"),
    SOLID("solid");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private MirrorType(String value) {
        this.value = value;
    }
}
