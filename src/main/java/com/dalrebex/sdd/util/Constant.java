package com.dalrebex.sdd.util;

/**
 * Shared constants. Some values differ from their field names, e.g. LOOK_START is "lock_start".
 */
public class Constant {
	/**
	 * DEVELOPER_MODE is a compile-time constant, so any code branching on it is fixed when
	 * compiled.
	 */
	public static class Config {
		// ////////////////////////
		// 开发模式
		// ////////////////////////
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * 是否开启滑动处理
	 */
	public static final String LOOK_START = "lock_start";
	/**
	 * 获取最新的活动
	 */
	public static final String GET_NEW_ACTIVITY = "Get_New_Activity";
	/**
	 * 记录最新活动的url
	 */
	public static final String GET_NEW_ACTIVITY_URL = "Get_New_Activity_url";
	/**
	 * 获取最新场景
	 */
	public static final String GET_NEW_SCENE = "Get_New_Scene";

	/**
	 * 设置思考时间的有效时长
	 */
	public static final String GET_NEW_THINK_TIME = "Get_New_Thinking";

	/** 共享参数文件名称 **/
	public static final String SPF_NAME = "SSD_spe_name";

	public static final String WEIXIN_OPEN_APPID = "YOUR_WEIXIN_APP_ID";

	/** 主界面的侧边栏 ***/
	public static final String MAIN_SIMPLE_SIDE = "com.ssd.simpleside";

	/**
	 * QQ appid
	 ***/
	public static final String QQ_OPEN_APPID = "YOUR_QQ_APP_ID";

	/** QQ授权码 **/
	public static final String QQ_ACCESS_TOKEN = "QQ_access_token";
	/** QQ失效时间 **/
	public static final String QQ_EXP_TIME = "QQ_expires_in";
	/** OPENID **/
	public static final String QQ_OPENID = "QQ_openid";

	/** QQ昵称 **/
	public static final String QQ_NICK_NAME = "QQ_nickname";
	/** QQ 头像 **/
	public static final String QQ_HEADING = "QQ_headimg";

	/**
	 * The constructor is private because the class only holds constants and is never instantiated.
	 */
	private Constant() {
	}
}
