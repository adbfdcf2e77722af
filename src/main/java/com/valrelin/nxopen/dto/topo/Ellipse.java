/*
 * Serializable TopoGeometry subtype holding ellipse data; Lombok generates accessors, equality and
 * constructors.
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
public class Ellipse extends TopoGeometry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Point center;
	/**
	 * Boxed, so these stay null after the no-args constructor.
	 */
	private Double rx;
	private Double ry;
	private Double angle;
	private Point vDir;

}
