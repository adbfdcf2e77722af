/*
 * Ellipse geometry with radii rx and ry and an angle, whose center comes from a Point or from
 * cx/cy.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Ellipse extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;
    private Point center;
    private Double cx;
    private Double cy;
    private Double rx;
    private Double ry;
    private Double angle;

    /**
     * A set center wins; otherwise cx and cy give a fresh, unstored Point with z set to 0.0;
     * otherwise the result is null.
     */
    public Point getCenter() {
        if (center != null) return center;

        if (cx != null && cy != null) {
            return new Point(cx, cy, 0.0);
        }

        return null;
    }
}
