/*
 * One collector's profile: nickname, phone, distance, rating, image path, coordinates and service
 * area, all strings.
 */
package com.lorlebex.recovery.bean;

import java.io.Serializable;

/** @category 回收人员bean */
public class RecoverManBean implements Serializable {

	/**
	 * A fixed version keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickName;
	private String phone;
	private String distance;
	private String evaluate;
	private String imgPath;
	private String latitude;
	private String longitude;
	private String serviceArea;

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhone() {
		return phone;
	}

	public String getDistance() {
		return distance;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getServiceArea() {
		return serviceArea;
	}
}
