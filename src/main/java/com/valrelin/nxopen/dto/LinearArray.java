/*
 * Serializable settings for an array feature: the ids of the features to copy, plus a direction,
 * distance, count and centring flag for each of two directions.
 */
package com.valrelin.nxopen.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
* 矩形阵列
*/
@Data
@AllArgsConstructor
public class LinearArray extends Feature implements Serializable{

	/**
	 * Lombok generates only the all-arguments constructor, so callers must pass every field.
	 */
	private static final long serialVersionUID = 1L;
	
	private String arrayType;//阵列类型 LinearArray 矩形阵列  CircularArray 圆形阵列
	private List<String> features;//阵列特征id
	private Direct direct;
	/**
	 * Each field ending in 2 pairs with its unsuffixed counterpart, and all are boxed, so unset
	 * values are null.
	 */
	private Direct direct2;
	private Double distance;
	private Double distance2;
	private Integer itemNumber;
	private Integer itemNumber2;
	private Boolean isCenter;
	private Boolean isCenter2;
	private Boolean secondDirection;

}
