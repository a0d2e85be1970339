package com.weldebex.util;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String getCreateAt(Date date) {

		Date d = Calendar.getInstance().getTime();

		long l = d.getTime() - date.getTime();

		// For example, 90 minutes gives day 0, hour 1, min 30.
		long day = l / (24 * 60 * 60 * 1000);

		long hour = (l / (60 * 60 * 1000) - day * 24);

		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);

		long temp;
		temp = l / 1000;
		if (temp < 60) {
			return "刚刚";
		} else if (l < 3600000) {
			return min + "分钟前";
		} else if (l < 43200000) {
			return hour + "小时前";
		} else if (l < Long.parseLong("31536000000")) {
			return DateFormat.format("MM-dd kk:mm", date).toString();
		} else
			return DateFormat.format("MM-dd-yyyy", date).toString();
	}
}
