package com.dornedex.recycle.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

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
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		String[] dates = new String[DATE_COUNT];
		for (int i = 0; i < DATE_COUNT; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			dates[i] = format.format(calendar.getTime());
		}
		return dates;
	}
}
