package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 草图圆弧
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Arc extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;
    private Point center;
    private Point start;
    private Point end;
    private Double radius;
    private Boolean sweep;
}
