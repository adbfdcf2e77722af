/*
 * Draft feature data: a neutral plane and the faces to draft, both held as untyped objects, plus a
 * draft angle that defaults to 0.0.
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
public class Draft extends Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The neutralPlane.
     */
    private Object neutralPlane;

    /**
     * The draftFaces.
     */
    private List<Object> draftFaces;

    /**
     * The angle.
     */
    private double angle;

}
