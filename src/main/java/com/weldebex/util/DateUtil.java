/*
 * Formats how long ago a Date was, relative to now, as a short Chinese label.
 */
package com.weldebex.util;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String getCreateAt(Date date) {

		Date now = Calendar.getInstance().getTime();

		long elapsed = now.getTime() - date.getTime();

		long day = elapsed / (24 * 60 * 60 * 1000);

		long hour = (elapsed / (60 * 60 * 1000) - day * 24);

		long min = ((elapsed / (60 * 1000)) - day * 24 * 60 - hour * 60);

		// The thresholds in ms are: under 60 s, under one hour, under 12 hours, and under 365
		// days. Example: 90 minutes gives day 0, hour 1 and min 30, so the hour branch returns
		// 1小时前.
		if (elapsed / 1000 < 60) {
			return "刚刚";
		} else if (elapsed < 3600000) {
			return min + "分钟前";
		} else if (elapsed < 43200000) {
			return hour + "小时前";
		} else if (elapsed < 31536000000L) {
			return DateFormat.format("MM-dd kk:mm", date).toString();
		} else
			return DateFormat.format("MM-dd-yyyy", date).toString();
	}
}
