/*
 * Circle geometry whose center may be given either as a Point or as separate cx/cy values.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Circle extends Geometry implements Serializable {

    private static final long serialVersionUID = 1L;
    private Point center;
    private Double cx;
    private Double cy;
    private Double radius;

    /**
     * A set center wins; otherwise cx=3, cy=4 yields a fresh, unstored Point(3, 4, 0.0); otherwise
     * the result is null.
     */
    public Point getCenter() {
        if (center != null) return center;

        if (cx != null && cy != null) {
            return new Point(cx, cy, 0.0);
        }

        return null;
    }
}
