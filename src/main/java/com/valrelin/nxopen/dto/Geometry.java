package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 草图几何基类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
}
