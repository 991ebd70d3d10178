/*
 * Read-only record of a hazardous-waste point on the map, with name, address, distance and
 * coordinates as strings. It is Serializable so it can travel in an Intent or Bundle.
 */
package com.lorlebex.recovery.bean;

import java.io.Serializable;

/** @category 地图上有害垃圾点bean */
public class BadInfoBean implements Serializable {
	private String name;
	private String address;
	private String distance;
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
