/*
 * Mutable id and type name of one recycling category, both strings.
 */
package com.lorlebex.recovery.bean;

/** @category 回收分类bean */
public class Category {
	private String id;
	private String typeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
