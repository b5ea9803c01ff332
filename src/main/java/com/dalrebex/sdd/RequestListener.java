/*
 * Callback contract for server requests: onStart, onComplete with the result, or onFailure with
 * jsonError (1) or asyncError (2).
 */
package com.dalrebex.sdd;

/**
 * 请求服务器回调，根据此类获得返回值
 */
public abstract class RequestListener<T> {

	public abstract void onStart();

	public abstract void onComplete(T bean);

	public static final int jsonError = 1;

	public static final int asyncError = 2;

	/**
	 * 
	 * @param failId
	 *            1 json解析异常 2 异步请求异常
	 */
	public abstract void onFailure(int failId);
}
