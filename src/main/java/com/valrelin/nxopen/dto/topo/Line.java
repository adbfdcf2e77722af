package com.valrelin.nxopen.dto.topo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Line extends TopoGeometry implements Serializable {
	private static final long serialVersionUID = 1L;

	private Double x1;
	private Double y1;
	private Double z1;
	private Double x2;
	private Double y2;
	private Double z2;
}
