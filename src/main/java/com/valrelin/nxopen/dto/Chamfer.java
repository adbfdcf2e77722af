/*
 * Chamfer feature data: the topology it acts on, a type label, up to three distances and an angle,
 * with accessors generated by Lombok.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Chamfer extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Object> chamferTopos;

    private String chamferType;

    /**
     * The length or radius.
     */
    private double distance;

    /**
     * The length or radius.
     */
    private double distance1;

    /**
     * The length or radius.
     */
    private double distance2;

    /**
     * This is a primitive field, so it reads 0.0 when unset.
     */
    private double angle;

}
