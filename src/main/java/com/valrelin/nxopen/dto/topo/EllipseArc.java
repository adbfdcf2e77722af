/*
 * Serializable TopoGeometry subtype adding start and end points to ellipse fields; Lombok
 * generates members.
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
public class EllipseArc extends TopoGeometry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * All-args constructor parameters follow this field order, starting here.
	 */
	private Point start;
	private Point end;
	private Point center;
	private Double rx;
	private Double ry;
	private Double angle;
	private Point vDir;

}
