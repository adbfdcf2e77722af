package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 装配中的零件
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PartInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String refId;// 复用的零件 id
    private String name;
    private List<Object> sequences;
    private List<Double> matrix;// 按行存放的 4x4 矩阵
}
