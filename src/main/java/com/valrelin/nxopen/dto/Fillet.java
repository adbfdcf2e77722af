/*
 * Serializable Lombok data holder extending Feature with a list of untyped topology items and one
 * radius.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* 倒圆角特征
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Fillet extends Feature implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<Object> filletTopos;
	/**
	 * Primitive double, so the no-args constructor leaves it at 0.0, never null.
	 */
	private double radius;
	
}
