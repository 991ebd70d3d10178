/*
 * Label and value of one map type, getters only.
 */
package com.lorlebex.recovery.bean;

/** @category 地图类型bean */
public class MapType {
	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
