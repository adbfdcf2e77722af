/*
 * Names the two shell kinds, removing faces or hollowing, and matches input text to either
 * ignoring case.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum ShellType {

    REMOVE_FACE("removeFace"),
    HOLLOW("hollow");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private ShellType(String value) {
        this.value = value;
    }
}
