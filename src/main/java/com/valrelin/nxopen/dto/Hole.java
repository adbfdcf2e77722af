package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
* 孔
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Hole extends Feature implements Serializable {

	/**
	 * No serialVersionUID here, so changing any field breaks reading older serialized forms. The
	 * double fields below default to 0 when unset.
	 */
	private String holeType;// 孔类型(holeDepth -- 深度孔 throughHole -- 贯穿孔 blindHole -- 盲孔)
	private List<Point> locations; // 放置描述(点(数组)、平面点连线、圆心点、表平面(平面点集合))
	private String featureId; // 所选平面
	private double tipAngle; // 尖角
	private double diameter; // 直径
	private double depth; // 深度
	private double counterboreDiameter; // 埋头孔直径
	private double counterboreDepth; // 埋头孔深度
	private double chamferedHoleDiameter; // 沉头孔直径
	private double chamferedHoleAngle; // 沉头孔角度
	private Direct direction; // 方向


}
