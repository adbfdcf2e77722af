package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Direct implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The horizontal coordinate of a vector feature.
     */
    private Double x;

    /**
     * The vertical coordinate of a vector feature.
     */
    private Double y;

    /**
     * All fields are nullable, so a 2D vector can leave z and dz unset; nothing here normalises
     * dx, dy, dz.
     */
    private Double z;

    /**
     * The horizontal direction of a vector feature.
     */
    private Double dx;

    /**
     * The vertical direction of a vector feature.
     */
    private Double dy;

    private Double dz;

}
