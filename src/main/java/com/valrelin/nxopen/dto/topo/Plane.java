/*
 * Serializable TopoGeometry subtype holding plane data as two Points, with Lombok-generated
 * members.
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
public class Plane extends TopoGeometry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * All-args constructor takes vDir, then loc.
	 */
	private Point vDir;
	private Point loc;

}
