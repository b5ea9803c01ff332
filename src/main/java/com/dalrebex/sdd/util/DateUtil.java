/*
 * Formats times as yyyy-MM-dd HH:mm:ss text and turns the gap between two such strings into a
 * short Chinese relative label.
 */
package com.dalrebex.sdd.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 获取当前系统时间
	 * 
	 * @return 返回一个String类型的系统时间
	 */
	public static String getSysDateTime() {
		// A new SimpleDateFormat is built per call, using the device's default time zone and
		// locale.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * 获取X时间距离Y时间的时间间隔
	 * 
	 * @param dateX
	 *            时间X
	 * @param dateY
	 *            时间Y
	 * @return 返回一个String类型的时间间隔
	 */
	public static String getDistanceTime(String dateX, String dateY) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String distanceTime = "";
		try {
			Date x = df.parse(dateX);
			Date y = df.parse(dateY);
			long timeX = x.getTime();
			long timeY = y.getTime();
			long diffTime = 0;
			// The gap is taken as absolute, so argument order changes only which date is printed
			// for gaps over seven days.
			if (timeX < timeY) {
				diffTime = timeY - timeX;
			} else {
				diffTime = timeX - timeY;
			}
			// Splits the gap into whole units, e.g. 90,061,000 ms gives day 1, hour 1, min 1, sec
			// 1, and the label 昨天.
			long day = diffTime / (1000 * 24 * 60 * 60);
			long hour = diffTime / (1000 * 60 * 60) - day * 24;
			long min = diffTime / (1000 * 60) - day * 24 * 60 - hour * 60;
			long sec = diffTime / (1000) - day * 24 * 60 * 60 - hour * 60 * 60
					- min * 60;
			// Only the largest nonzero unit is shown; eight days or more prints dateX's date, with
			// parseInt dropping leading zeros and the year kept only when it is not the current
			// one.
			if (day > 0) {
				if (day > 7) {
					distanceTime += dateX.split(" ")[0];
					String[] strs=distanceTime.split("-");
					if(strs.length>=3){
						Calendar cal=Calendar.getInstance();
						String str=cal.get(Calendar.YEAR)+"";
						if(str.equals(strs[0])){
							distanceTime=Integer.parseInt(strs[1])+"月"+Integer.parseInt(strs[2])+"日";
						}else{
							distanceTime=strs[0]+"年"+Integer.parseInt(strs[1])+"月"+Integer.parseInt(strs[2])+"日";
						}
					}
				} else if (day == 1) {
					distanceTime += "昨天";
				} else if (day == 2) {
					distanceTime += "前天";
				} else {
					distanceTime += day + "天前";
				}
			} else if (hour > 0) {
				distanceTime += hour + "小时前";
			} else if (min > 0) {
				distanceTime += min + "分前";
			} else if (sec > 0) {
				distanceTime += sec + "秒前";
			} else {
				distanceTime += "刚刚";
			}
		} catch (ParseException e) {
			// Unparsable input is only logged, and the method returns an empty string.
			e.printStackTrace();
		}
		return distanceTime;
	}
}
