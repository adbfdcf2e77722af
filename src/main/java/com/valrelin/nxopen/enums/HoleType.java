/*
 * Names the hole kinds by string code and lets callers test input text against a constant ignoring
 * case, e.g. "CounterBore" matches COUNTER_BORE.
 */
package com.valrelin.nxopen.enums;

import cn.hutool.core.util.StrUtil;

public enum HoleType {

    //simple    简单
    //counterbore  沉头
    //chamferedHole    锥形

    SIMPLE("simple"),
    COUNTER_BORE("counterbore"),
    CHAMFERED_HOLE("chamferedHole");

    private String value;

    public Boolean equals(String str){
        return StrUtil.equalsAnyIgnoreCase(value, str);
    }

    private HoleType(String value) {
        this.value = value;
    }
}
