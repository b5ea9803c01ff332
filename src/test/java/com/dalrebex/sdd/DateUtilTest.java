/*
 * Each assertion pins one range of getDistanceTime(time, now). 321 swaps the two arguments with
 * the same answer, so only the gap counts. At 23:59:59 back it still reads hours (322), while at
 * 25:01:01 it reads yesterday (323). From eight days back a full date is shown (327); 329 builds
 * dates in the current year, where the year is left out. A text in another format gives "" (330).
 */
package com.dalrebex.sdd;

import static org.junit.Assert.assertEquals;

import com.dalrebex.sdd.util.DateUtil;

import org.junit.Test;

import java.util.Calendar;

/**
 * The ranges of DateUtil.getDistanceTime, by which every list shows when a think or comment was made.
 */
public class DateUtilTest {

	@Test
	public void distanceRanges() {
		String now = "2024-06-20 12:00:00";
		assertEquals("刚刚", DateUtil.getDistanceTime(now, now));
		assertEquals("30秒前", DateUtil.getDistanceTime("2024-06-20 11:59:30", now));
		assertEquals("5分前", DateUtil.getDistanceTime("2024-06-20 11:54:50", now));
		assertEquals("5分前", DateUtil.getDistanceTime(now, "2024-06-20 11:54:50"));
		assertEquals("23小时前", DateUtil.getDistanceTime("2024-06-19 12:00:01", now));
		assertEquals("昨天", DateUtil.getDistanceTime("2024-06-19 10:58:59", now));
		assertEquals("前天", DateUtil.getDistanceTime("2024-06-18 12:00:00", now));
		assertEquals("3天前", DateUtil.getDistanceTime("2024-06-17 09:00:00", now));
		assertEquals("7天前", DateUtil.getDistanceTime("2024-06-13 11:00:00", now));
		assertEquals("2024年6月12日", DateUtil.getDistanceTime("2024-06-12 10:00:00", now));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("3月5日", DateUtil.getDistanceTime(year + "-03-05 08:00:00", year + "-06-20 12:00:00"));
		assertEquals("", DateUtil.getDistanceTime("2024/06/20", now));
	}
}
