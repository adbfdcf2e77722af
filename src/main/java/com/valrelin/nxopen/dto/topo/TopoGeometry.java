package com.valrelin.nxopen.dto.topo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 拓扑（边、面）描述基类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoGeometry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String featureId;
}
