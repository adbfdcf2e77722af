/*
 * Holds the parameters for a revolve feature: the axis, two angles, a type code that sets how they
 * are used, and a reversal flag.
 */
package com.valrelin.nxopen.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 创建旋转特征
 *
 * */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Rotate extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private Direct axis;

    private Double angle1;

    private Double angle2;
    /**
     * 0:对分，1:简单
     * */
    private String rotateType;

    private Boolean contrary;
}
