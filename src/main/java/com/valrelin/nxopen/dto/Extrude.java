package com.valrelin.nxopen.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* 拉伸
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Extrude extends Feature implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * All five fields are boxed, so any of them may be null and will throw if unboxed unchecked.
	 */
	private Double n1Height;
	private Double n2Height;
	private Boolean contrary;// 是否反向
	private Boolean contrary2;// 是否反向
	/**
	 * Typed Object because it may hold an axis name, a sketch or a path.
	 */
	private Object direction;// 方向(x y z/A B/sketch  /Z-Axis如果是草图对象（实线平面 实课平面的草图路径 实课平面的草图路径和平面路径）))

}
