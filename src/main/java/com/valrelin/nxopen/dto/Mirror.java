/*
 * Carries the parameters for a mirror feature request: a mirror type code, the features to mirror
 * and a list of numbers for the plane.
 */
package com.valrelin.nxopen.dto;

import cn.hutool.core.collection.CollectionUtil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建镜像特征
 * */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Mirror extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     *  0 体对称镜像(1,2)，1 点对称镜像(point),2 平面对称镜像（plane),3 面对称镜像(face) ，4 特征对称(feature)
     */
    private String  mirrorType;
    private List<String> features;
    private List<Double> plane;

    public List<String> getFeatures() {
        // This replaces the Lombok getter. A null or empty field yields a new empty list, so
        // callers can loop without null checks, but additions to that list never reach the field.
        if(CollectionUtil.isNotEmpty(this.features)){
          return this.features;
        }
        return new ArrayList<>();
    }
    public List<Double> getPlane() {
        // The same fallback applies to the plane: null or empty returns a fresh, detached empty
        // list.
        if(CollectionUtil.isNotEmpty(this.plane)){
            return this.plane;
        }
        return new ArrayList<>();
    }
}
