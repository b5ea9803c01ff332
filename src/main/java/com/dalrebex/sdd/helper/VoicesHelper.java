/*
 * Wraps a set of server endpoints, one per method, each of which calls the listener's onStart and
 * then issues an HTTP request against a fixed path. All the methods except asynAddThinking go
 * through getStringToResp as a GET with the caller's RequestParams; asynAddThinking uses
 * postStringToResp instead. Both helpers parse a response body accepted by StringUtil.hasText with
 * Jackson into a Resp and pass it to onComplete. They report parse failures as jsonError and
 * transport failures as asyncError. The class keeps no fields, so its methods can be called in any
 * order and from several screens at once.
 */
package com.dalrebex.sdd.helper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import org.codehaus.jackson.map.ObjectMapper;

public class VoicesHelper {

	/**
	 * 登录
	 * @param mPool
	 */
	public void asyncLogin(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		// onStart runs synchronously on the caller's thread before the request is issued. Every
		// public method below follows the same start-then-request pattern with its own path.
		listener.onStart();
		getStringToResp(params, listener, "/login.htm");
	}
	
	/**
	 * 思考列表
	 * @param mPool
	 */
	public void asyncGetThinkList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/indexList.htm");
	}
	
	/**
	 * 场景列表
	 * @param mPool
	 */
	public void asyncGetSceneList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/sceneList.htm");
	}
	
	/**
	 * 思考详情
	 * @param mPool
	 */
	public void asyncGetThinkingInfo(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/thinkingInfo.htm");
	}
	
	/**
	 * 思考详情列表
	 * @param mPool
	 */
	public void asyncGetThinkingInfoList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/thinkingInfoList.htm");
	}
	
	/**
	 * 删除评论
	 * @param mPool
	 */
	public void asyncDelComment(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/delComment.htm");
	}
	
	/**
	 * 添加收藏
	 * @param mPool
	 */
	public void asyncAddCollent(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/addCollent.htm");
	}
	
	/**
	 * 取消收藏
	 * @param mPool
	 */
	public void asynDelCollent(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/delCollect.htm");
	}
	
	
	/**
	 * 添加评论
	 * @param mPool
	 */
	public void asynAddComment(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/addComment.htm");
	}
	
	/**
	 * 添加思考
	 * @param mPool
	 */
	public void asynAddThinking(Executor mPool, RequestParams params,RequestParams paramsFile,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		// The text params are turned into a query string by RequestParams.toString and appended
		// after '?' on the path, while paramsFile is sent as the POST body. Both sets therefore
		// reach the server in one request.
		postStringToResp(paramsFile, listener, "/addThinking.htm?"+params.toString());
	}
	
	/**
	 * 更多
	 * @param mPool
	 */
	public void asynRandom(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/random.htm");
	}
	
	/**
	 * 点赞
	 * @param mPool
	 */
	public void asynApprove(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/approve.htm");
	}
	
	/**
	 * 用户获取
	 * @param mPool
	 */
	public void asynUserinfo(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/userinfo.htm");
	}
	
	/**
	 * 添加粉丝
	 * @param mPool
	 */
	public void asynAddFans(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/addFans.htm");
	}
	
	/**
	 * 取消粉丝
	 * @param mPool
	 */
	public void asynDelFans(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/delFans.htm");
	}
	
	/**
	 * 智能管家
	 * @param mPool
	 */
	public void asynGetIntelligentList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/getIntelligentList.htm");
	}
	
	/**
	 * 删除自己的思考
	 * @param mPool
	 */
	public void asynDelThinking(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/delThinking.htm");
	}
	
	/**
	 * 自己关注的思考列表
	 * @param mPool
	 */
	public void asynAttentionThinkingList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/attentionThinkingList.htm");
	}
	
	/**
	 * 获取未读消息
	 * @param mPool
	 */
	public void asynNotReadMessageList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/notReadMsgList.htm");
	}
	
	/**
	 * 获取最新思考
	 * @param mPool
	 */
	public void asynGetIsNewThinking(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/getIsNewThinking.htm");
	}
	
	/**
	 * 更新消息看的时间
	 * @param mPool
	 */
	public void asynUpdateMessageLookTime(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/updateMsgLookTime.htm");
	}
	
	/**
	 * 推荐分享
	 * @param mPool
	 */
	public void asynShare(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/share.htm");
	}
	
	/**
	 * 刷新活动
	 * @param mPool
	 */
	public void asynRefreshActivity(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/refreshActivity.htm");
	}
	
	/**
	 * 刷新场景
	 * @param mPool
	 */
	public void asynRefreshSceneList(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/refreshSceneList.htm");
	}
	
	/**
	 * 获取系统码表
	 * @param mPool
	 */
	public void asynGetSystemCode(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/dictList.htm");
	}
	
	/**
	 * 更改Email
	 * @param mPool
	 */
	public void asynUpdateEmail(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/updateEmail.htm");
	}
	
	/**
	 * 获取当前思考数
	 * @param mPool
	 */
	public void asynCreateCode(Executor mPool, RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener) {
		listener.onStart();
		getStringToResp(params, listener, "/createCode.htm");
	}
	
	
	/**
	 * This is the shared GET path. It issues the request through BaseClient and turns the outcome
	 * into a listener callback carrying either a parsed Resp or one of the two RequestListener
	 * failure codes.
	 */
	private void getStringToResp(RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener, String url) {

		BaseClient.get(url, params, new JsonHttpResponseHandler() {
			// This overrides the raw success hook rather than the JSON callbacks and does not call
			// super, so the body string is parsed here by Jackson.
			@Override
			protected void sendSuccessMessage(int statusCode, String responseBody) {
				// StringUtil.hasText gates parsing. When it rejects the body, no callback follows,
				// and a listener that reacted to onStart is never told the request ended.
				if (StringUtil.hasText(responseBody)) {
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						// If the body is not valid JSON or does not fit Resp, Jackson raises an
						// IOException, and the request ends in jsonError instead of onComplete.
						Resp<Map<String, Object>> resp = objectMapper
								.readValue(responseBody, Resp.class);
						// The Resp is handed over as parsed; checking its state and body is left
						// to the listener.
						listener.onComplete(resp);
					} catch (IOException e) {
						// json数据转换异常错误
						listener.onFailure(RequestListener.jsonError);
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Any transport-level failure is reported only as asyncError, whatever its status
				// or cause. super is then called so the handler's own failure handling still runs.
				listener.onFailure(RequestListener.asyncError);
				super.onFailure(error, content);
			}

		});
	}
	
	/**
	 * This is the POST counterpart of getStringToResp, with the same parsing and error mapping.
	 * Here params become the request body, so any query string must already be part of url.
	 */
	private void postStringToResp(RequestParams params,
			final RequestListener<Resp<Map<String, Object>>> listener, String url) {

		BaseClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			protected void sendSuccessMessage(int statusCode, String responseBody) {
				if (StringUtil.hasText(responseBody)) {
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						Resp<Map<String, Object>> resp = objectMapper
								.readValue(responseBody, Resp.class);
						listener.onComplete(resp);
					} catch (IOException e) {
						// json数据转换异常错误
						listener.onFailure(RequestListener.jsonError);
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The error and content are not passed on, so listeners see only the asyncError
				// code.
				listener.onFailure(RequestListener.asyncError);
				super.onFailure(error, content);
			}

		});
	}
}
