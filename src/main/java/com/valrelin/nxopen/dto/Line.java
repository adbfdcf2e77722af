package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 草图直线（草图平面内的二维坐标）
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Line extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;
    private Double x1;
    private Double y1;
    private Double x2;
    private Double y2;
}
