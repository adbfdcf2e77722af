package com.valrelin.nxopen.dto.topo;

import com.valrelin.nxopen.dto.Point;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Arc extends TopoGeometry implements Serializable {
	private static final long serialVersionUID = 1L;

	private Point center;
	private double radius;
	private Point vDir;
	private Point start;
	private Point end;
}
