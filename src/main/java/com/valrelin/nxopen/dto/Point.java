package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 点
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;
    private Double x;
    private Double y;
    private Double z;
}
