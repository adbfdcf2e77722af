/*
 * Plane subclass that adds a shell thickness, with Lombok-generated accessors and both
 * constructors.
 */
package com.valrelin.nxopen.dto;

import com.valrelin.nxopen.dto.topo.Plane;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* 固定抽壳
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FixShellPlane extends Plane implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Double, so it stays null until set.
	 */
	private Double thickness;

}
