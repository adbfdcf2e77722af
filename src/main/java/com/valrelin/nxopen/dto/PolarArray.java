/*
 * Holds the parameters for a circular array feature: the features to copy, the axis, the item
 * count, the angle and the direction of rotation.
 */
package com.valrelin.nxopen.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 创建环形阵列特征
 * */
@Data
@AllArgsConstructor
public class PolarArray extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private String arrayType;

    private List<String> features;

    private Direct axis;

    private Integer itemNumber;

    private  Double angle;

    private Boolean clockwise;
}
