// Stand-in for the QQ open SDK: signs in the QQ account given by the qq.* system properties and answers its Graph API calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account comes from the system properties qq.openid, qq.token, qq.nickname, qq.figureurl and
 * qq.fans ("name|headUrl,name|headUrl,..."). With qq.openid unset there is no account to sign in.
 */
public class Tencent {
	/** Seconds a granted token lasts (90 days). */
	private static final long EXPIRES_IN = 7776000L;

	/** The graph path and params of the last Graph API request or share, for tests. */
	public static volatile String lastGraphPath;
	public static volatile Bundle lastParams;

	private String mOpenId;
	private String mAccessToken;
	private long mExpiresAt;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Authorizes at once and hands the listener access_token, openid and expires_in. */
	public void login(Activity activity, String scope, IUiListener listener) {
		String openId = System.getProperty("qq.openid");
		if (openId == null || openId.length() == 0) {
			// No account to sign in with: the user backs out of the authorization.
			listener.onCancel();
			return;
		}
		String token = System.getProperty("qq.token", UUID.randomUUID().toString().replace("-", ""));
		setOpenId(openId);
		setAccessToken(token, String.valueOf(EXPIRES_IN));
		JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", openId);
			values.put("access_token", token);
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
			return;
		}
		listener.onComplete(values);
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		login(activity, scope, listener);
	}

	public void logout(Context context) {
		mOpenId = null;
		mAccessToken = null;
		mExpiresAt = 0;
	}

	/** Sign-in and share results are delivered at once, so nothing waits for an activity result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	/** expiresIn is in seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastGraphPath = "shareToQQ";
		lastParams = params;
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}

	/** Answers a Graph API request on a new worker thread, as the SDK does. */
	public void requestAsync(final String graphPath, final Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		lastGraphPath = graphPath;
		lastParams = params;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject response = answer(graphPath, params);
					if (response == null) {
						listener.onUnknowException(new Exception("unknown graph path " + graphPath), state);
					} else {
						listener.onComplete(response, state);
					}
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		}).start();
	}

	private JSONObject answer(String graphPath, Bundle params) throws JSONException {
		JSONObject response = new JSONObject();
		if (!isSessionValid()) {
			return response.put("ret", 100030).put("msg", "token is invalid or expired");
		}
		if ("user/get_simple_userinfo".equals(graphPath)) {
			return response.put("ret", 0).put("msg", "")
					.put("nickname", System.getProperty("qq.nickname", mOpenId))
					.put("figureurl_qq_2", System.getProperty("qq.figureurl", ""));
		}
		if ("relation/get_fanslist".equals(graphPath)) {
			String list = System.getProperty("qq.fans", "");
			String[] fans = list.length() == 0 ? new String[0] : list.split(",");
			if (fans.length == 0) {
				return response.put("ret", 1).put("msg", "get no fans");
			}
			int reqnum = Integer.parseInt(params.getString("reqnum", "30"));
			int start = Integer.parseInt(params.getString("startindex", "0"));
			JSONArray info = new JSONArray();
			for (int i = start; i < Math.min(fans.length, start + reqnum); i++) {
				String[] fan = fans[i].split("\\|", 2);
				info.put(new JSONObject().put("name", fan[0]).put("nick", fan[0])
						.put("head", fan.length > 1 ? fan[1] : ""));
			}
			// hasnext is 0 while more fans remain, 1 on the last page.
			JSONObject data = new JSONObject().put("info", info)
					.put("hasnext", start + reqnum < fans.length ? 0 : 1);
			return response.put("ret", 0).put("msg", "").put("data", data);
		}
		if ("t/add_t".equals(graphPath) || "share/add_share".equals(graphPath)) {
			return response.put("ret", 0).put("msg", "ok");
		}
		return null;
	}
}
