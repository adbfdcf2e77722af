package com.valrelin.nxopen.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 创建抽壳特征
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Shell extends Feature implements Serializable {

    /**
     * 抽壳类型
     * 0:移除面，相同厚度
     * 1:移除面，不同厚度
     * 2:所有面相同厚度
     * 3:所有面不同厚度
    */
    private String shellType;
    /**
     * 移除面的ID列表
    */
    private List<Object> shellFaces;
    /**
     * 抽壳厚度
    */
    private double thickness;
}
