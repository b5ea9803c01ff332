/*
 * Acts as the single entry point for server requests. The constructor creates a fixed pool of five
 * threads, hands it and a timeout value of 5000 to BaseClient, and builds a VoicesHelper. Each
 * public method then forwards its RequestParams and RequestListener, together with that pool, to
 * the VoicesHelper method of the same name. The helper receives the pool on every call rather than
 * owning one. Because BaseClient is set up through static calls, each new instance repeats that
 * setup with its own new pool.
 */
package com.dalrebex.sdd;

import com.loopj.android.http.RequestParams;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.helper.VoicesHelper;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class BaseAsyncHandle {

	public BaseAsyncHandle() {
		// At most five requests run at once, and further ones wait in the executor's unbounded
		// queue; the cast holds because newFixedThreadPool builds a ThreadPoolExecutor.
		mPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

		// BaseApplication's constructor builds the first handle, so BaseClient is configured
		// before onCreate sends any request.
		BaseClient.setThreadPool(mPool);
		BaseClient.setTimeout(5000);

		voicesHelper = new VoicesHelper();
	}

	private VoicesHelper voicesHelper;

	private ThreadPoolExecutor mPool;

	/**
	 * Nothing is returned; results reach the caller only through the callback, whose onFailure
	 * receives jsonError or asyncError as defined in RequestListener.
	 */
	public void asyncLogin(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncLogin(mPool, param, callback);
	}

	public void asyncGetThinkList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncGetThinkList(mPool, param, callback);
	}

	public void asyncGetSceneList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncGetSceneList(mPool, param, callback);
	}

	public void asyncGetThinkingInfo(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncGetThinkingInfo(mPool, param, callback);
	}

	public void asyncGetThinkingInfoList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncGetThinkingInfoList(mPool, param, callback);
	}

	public void asyncDelComment(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncDelComment(mPool, param, callback);
	}

	public void asyncAddCollent(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asyncAddCollent(mPool, param, callback);
	}

	/**
	 * Named with asyn rather than async like the methods above, matching the VoicesHelper method
	 * it calls, so callers must use this exact spelling.
	 */
	public void asynDelCollent(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynDelCollent(mPool, param, callback);
	}

	public void asynAddComment(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynAddComment(mPool, param, callback);
	}

	/**
	 * The only call with two parameter sets: paramFile travels alongside param to asynAddThinking,
	 * both on the same pool.
	 */
	public void asynAddThinking(RequestParams param, RequestParams paramFile, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynAddThinking(mPool, param, paramFile, callback);
	}

	public void asynRandom(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynRandom(mPool, param, callback);
	}

	public void asynApprove(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynApprove(mPool, param, callback);
	}

	public void asynUserinfo(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynUserinfo(mPool, param, callback);
	}

	public void asynAddFans(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynAddFans(mPool, param, callback);
	}

	public void asynDelFans(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynDelFans(mPool, param, callback);
	}

	public void asynGetIntelligentList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynGetIntelligentList(mPool, param, callback);
	}

	public void asynDelThinking(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynDelThinking(mPool, param, callback);
	}

	public void asynAttentionThinkingList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynAttentionThinkingList(mPool, param, callback);
	}

	public void asynNotReadMessageList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynNotReadMessageList(mPool, param, callback);
	}

	public void asynGetIsNewThinking(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynGetIsNewThinking(mPool, param, callback);
	}

	public void asynUpdateMessageLookTime(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {
		voicesHelper.asynUpdateMessageLookTime(mPool, param, callback);
	}

	public void asynShare(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {

		voicesHelper.asynShare(mPool, param, callback);

	}

	/**
	 * Like the other refresh and update calls, this passes parameters and callback through
	 * unchanged.
	 */
	public void asynRefreshActivity(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {

		voicesHelper.asynRefreshActivity(mPool, param, callback);

	}

	public void asynRefreshSceneList(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {

		voicesHelper.asynRefreshSceneList(mPool, param, callback);

	}

	public void asynUpdateEmail(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {

		voicesHelper.asynUpdateEmail(mPool, param, callback);
	}

	public void asynCreateCode(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {

		voicesHelper.asynCreateCode(mPool, param, callback);
	}

	/**
	 * BaseApplication calls this during onCreate with null params, and its callback reads the
	 * first returned row into EXPERIENCE.
	 */
	public void asynGetSystemCode(RequestParams param, RequestListener<Resp<Map<String, Object>>> callback) {

		voicesHelper.asynGetSystemCode(mPool, param, callback);
	}
}
