package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 草图
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SketchDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private List<Double> matrix;// 草图平面 4x4 矩阵
    /**
     * Raw entries (maps), each copied into its geometry type when the sketch is built.
     */
    private List<Object> geometries;
    private nxopen.Sketch sketch;
}
