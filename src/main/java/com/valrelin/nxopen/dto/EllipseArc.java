/*
 * Elliptical arc data: start, end and center points, two radii, a sweep flag and an angle; unlike
 * Ellipse, its center has no cx/cy fallback.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EllipseArc extends Geometry implements Serializable {
    private static final long serialVersionUID = 1L;
    private Point start;
    private Point end;
    private Point center;
    private Double rx;
    private Double ry;
    private Boolean sweep;
    private Double angle;
}
