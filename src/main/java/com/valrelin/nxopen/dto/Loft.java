/*
 * Feature subclass that maps each profile id to a point, built only through the all-arguments
 * constructor.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
* 通过曲线创建实体
*/
@Data
@AllArgsConstructor
public class Loft extends Feature implements Serializable{

	private static final long serialVersionUID = 1L;
	// Map<轮廓ID, 方向点>
	private Map<String, Point> matchConnections;

}
