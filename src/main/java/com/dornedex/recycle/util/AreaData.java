/*
 * Builds the picker's date choices by asking DateUtils.getDay for offsets 1 through DATE_COUNT.
 */
package com.dornedex.recycle.util;

/**
 * 选择器用到的数据
 */
public class AreaData {

	/** 可预约的天数 */
	private static final int DATE_COUNT = 7;

	/**
	 * 预约日期：从明天起的7天，yyyy-MM-dd
	 */
	public static String[] getDateOptions() {
		String[] dates = new String[DATE_COUNT];
		for (int i = 0; i < DATE_COUNT; i++) {
			// i + 1 skips today: i = 0 gives tomorrow and i = 6 gives the seventh day ahead.
			dates[i] = DateUtils.getDay(i + 1);
		}
		return dates;
	}
}
