/*
 * Serializable TopoGeometry subtype holding circle data with Lombok-generated members.
 */
package com.valrelin.nxopen.dto.topo;

import com.valrelin.nxopen.dto.Point;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Circle extends TopoGeometry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Point center;
	/**
	 * Primitive, so the no-args constructor leaves it 0.0, never null.
	 */
	private double radius;
	private Point vDir;

}
