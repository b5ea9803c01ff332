package com.dalrebex.sdd.util;

public class ActivityAnimationUtil {

	/**
	 * These static values are shared across the process and stay until setAnimation or clear is
	 * called. They are 0 after clear.
	 */
	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	/**
	 * 定义activity切换方式
	 * 
	 * @param animIn
	 *            要进入页面
	 * @param animOut
	 *            要退出页面
	 */
	public static void setAnimation(int animIn, int animOut) {
		ANIM_IN = animIn;
		ANIM_OUT = animOut;
	}

	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}

}
