/*
 * Names the Boolean operation kinds (new, add, remove, common) by lowercase codes and matches
 * input text against a constant's code ignoring case.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum BoolType {

    //new 新
    //add 加
    //remove 减
    //common 交

    NEW("new"),
    ADD("add"),
    REMOVE("remove"),
    COMMON("common");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private BoolType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
