package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 实体颜色
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BodyColorDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;// 特征 id
    private List<Double> color;// [r, g, b] 0..255
}
