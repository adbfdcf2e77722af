package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 特征基类：序列中带 id 的建模步骤
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private List<String> sketches;// 引用的草图 id
    private String boolType;// new/add/remove/common
    private List<String> boolSolids;// 布尔目标特征 id
    /**
     * NX features this step created; filled after the step is built.
     */
    private List<nxopen.features.Feature> resultFeatures;
}
