package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 4x4 矩阵，元素按传入列表的顺序保存
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Matrix4 implements Serializable {

    private static final long serialVersionUID = 1L;
    private Double[] matrix4Array;

    public static Matrix4 init(List<Double> matrix) {
        return new Matrix4(matrix.toArray(new Double[0]));
    }
}
