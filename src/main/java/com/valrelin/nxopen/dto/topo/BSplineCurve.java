/*
 * Serializable Geometry subtype carrying B-spline curve data; Lombok generates accessors, equals,
 * hashCode, toString and constructors.
 */
package com.valrelin.nxopen.dto.topo;

import com.valrelin.nxopen.dto.Geometry;
import com.valrelin.nxopen.dto.Point;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BSplineCurve extends Geometry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * All-args constructor parameters follow this field order, so reordering fields changes its
	 * signature.
	 */
	private Double degree;
	private List<Point> poles;
	private Boolean periodic;
	private Boolean rational;
	private Double uMin;
	private Double uMax;
	private Point start;
	private Point end;

}
