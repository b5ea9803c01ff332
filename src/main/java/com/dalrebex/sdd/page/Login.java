/*
 * Runs a two-stage login: QQ authorization through the Tencent SDK, then a call to the app's own
 * login endpoint. A tap on the login button opens the SDK login. Its reply fills the token, openid
 * and expiry into the shared userinfo, a Graph request adds the nickname and avatar, and LoginSave
 * posts all of it to the server. Every reply ends as a Handler message that dismisses the waiting
 * dialog and the refresh indicator before acting. A state of 116 swaps the QQ panel for an
 * invitation-code panel, whose button reruns LoginSave with the typed code.
 */
package com.dalrebex.sdd.page;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.Userinfo;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.DialogFactory;
import com.dalrebex.sdd.util.ProgramSetting;
import com.dalrebex.sdd.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Login extends BaseActivity {
	/**
	 * Filled in step by step by the SDK callbacks and the server reply, then stored in the
	 * session; every stage writes to this one instance.
	 */
	private Userinfo userinfo = new Userinfo();
	/**
	 * Stays empty until the invitation-code button is tapped; LoginSave sends it only when it is
	 * non-empty.
	 */
	private String code = "";
	private Dialog dialog = null;

	private LinearLayout login_QQ = null;
	private Button login_btn = null;

	private LinearLayout login_code = null;
	private EditText edit_code = null;
	private Button btn_code = null;

	private BaseApplication mApplication;

	private Tencent mTencent;

	/**
	 * Comma-separated permission list handed to the SDK login; BaseApiListener passes its own
	 * scope to reAuth instead.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," + "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,"
			+ "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mApplication = (BaseApplication) getApplication();
		// Created once per activity; the session check, login, logout, Graph request and result
		// forwarding below all go through this instance.
		mTencent = Tencent.createInstance(Constant.QQ_OPEN_APPID, getApplicationContext());
		findBaseTopViewById();
		initView();
		setListener();
	}

	private void initView() {
		voices_menu.setVisibility(View.INVISIBLE);

		login_QQ = (LinearLayout) findViewById(R.id.login_QQ);
		login_btn = (Button) findViewById(R.id.login_btn);

		login_code = (LinearLayout) findViewById(R.id.login_code);
		edit_code = (EditText) findViewById(R.id.edit_code);
		btn_code = (Button) findViewById(R.id.btn_code);

		// Built once and reused: each button shows it and every Handler message dismisses it.
		dialog = DialogFactory.createDialog(this, null, "请稍后...", true);
	}

	private void setListener() {

		voices_flip.setImageResource(R.drawable.head_back);
		voices_flip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先登录QQ
				if (dialog != null) {
					dialog.show();
				}
				showRefresh();
				login();
			}
		});

		btn_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in the field so LoginSave can add it as the code parameter; an empty entry
				// shows a prompt instead of sending.
				code = edit_code.getText().toString();
				if (!StringUtil.isEmpty(code)) {
					if (dialog != null) {
						dialog.show();
					}
					showRefresh();
					LoginSave();
				} else {
					Toast.makeText(getApplication(), "请输入邀请码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 存储QQ用户信息
	 */
	private void LoginSave() {

		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int state) {
				if (RequestListener.asyncError == state) {// 网络异常
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == state) {// json异常
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				Message msg = null;

				if (bean != null) {
					// State 0 is success, 116 asks for an invitation code, and any other state
					// shows the server's own message as message 1.
					if (bean.getState().equals("0")) {
						Map<String, Object> result = bean.getBody();

						if (result != null) {
							// 查询成功
							userinfo.setUserId(String.valueOf(result.get("id")));
							// The map value is cast, so experience must arrive as an Integer; any
							// other numeric type throws ClassCastException.
							userinfo.setExperience((Integer) result.get("experience"));
							userinfo.setRegTime(String.valueOf(result.get("regTime")));
							userinfo.setLastLoginTime(String.valueOf(result.get("lastLoginTime")));
							userinfo.setEmail(String.valueOf(result.get("email")));

							// 将信息保存到本地设置和会话
							ProgramSetting.saveStringData(Constant.QQ_ACCESS_TOKEN, userinfo.getToken());
							ProgramSetting.saveStringData(Constant.QQ_OPENID, userinfo.getOpenId());
							// Stores an absolute expiry in milliseconds; the long literal keeps
							// the product in long arithmetic, so 7,776,000 seconds becomes
							// 7,776,000,000 ms without wrapping.
							ProgramSetting.saveLongData(Constant.QQ_EXP_TIME, System.currentTimeMillis() + userinfo.getExpiresIn() * 1000L);
							ProgramSetting.saveStringData(Constant.QQ_NICK_NAME, userinfo.getNickName());
							ProgramSetting.saveStringData(Constant.QQ_HEADING, userinfo.getHeadImg());
							// Saved to the preferences first and then to the in-memory session,
							// before message 4 closes the screen.
							mApplication.sessionUser.setSessionUser(userinfo);

							handler.sendEmptyMessage(4);
						}

					} else if (bean.getState().equals("116")) {// 需要邀请码
						handler.sendEmptyMessage(5);
					} else {// 其他返回码
						msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					// A null reply is reported the same way as a network failure.
					handler.sendEmptyMessage(2);
				}
			}
		};

		if (userinfo != null) {
			RequestParams params = new RequestParams();
			params.put("nickname", userinfo.getNickName());
			params.put("headimg", userinfo.getHeadImg());
			params.put("openid", userinfo.getOpenId());
			params.put("token", userinfo.getToken());
			params.put("type", "1");
			// On the first attempt code is still empty, so the parameter is omitted; after a 116
			// reply the user's code is added.
			if (!StringUtil.isEmpty(code)) {
				params.put("code", code);
			}
			mApplication.baseAsyncHandle.asyncLogin(params, listener);
		}
	}

	/**
	 * Callbacks send numbered messages here, so the toasts and view changes run on the looper of
	 * the thread that built the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so each outcome, success or failure, clears the waiting
			// state.
			if (dialog != null) {
				dialog.dismiss();
			}
			delRefresh();
			switch (msg.what) {
			case 1:
				String info = (String) msg.obj;
				Toast.makeText(getApplication(), info, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplication(), "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplication(), "json数据转换异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// The toast uses the application context, so it still shows after the activity
				// finishes.
				finish();
				Toast.makeText(getApplication(), "登录成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Message 5 swaps the panels so the user can enter an invitation code; the retry
				// then goes through btn_code.
				login_QQ.setVisibility(View.GONE);
				login_code.setVisibility(View.VISIBLE);
				break;
			}
		};

	};

	/** 用户QQ登录 */
	private void login() {
		// With a valid session this logs out first, so the tap still authorizes afresh.
		if (!mTencent.isSessionValid()) {
			// Its doComplete overrides the empty hook in BaseUiListener; on cancel or error it
			// only clears the waiting UI, so nothing is sent to the server.
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					try {
						userinfo.setToken(values.getString("access_token"));
						userinfo.setOpenId(values.getString("openid"));
						userinfo.setExpiresIn(values.getLong("expires_in"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(getApplication(), "授权成功，正在获取用户信息", Toast.LENGTH_SHORT).show();
					// needReAuth is false here, so a ret of 100030 in the Graph reply never
					// triggers reAuth in this flow.
					mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_simple_userinfo", false), null);
				}

				@Override
				public void onCancel() {
					if (dialog != null) {
						dialog.dismiss();
					}
					delRefresh();
				}

				@Override
				public void onError(UiError e) {
					super.onError(e);
					// Logs through the base class, then reuses onCancel to clear the dialog and
					// the refresh indicator.
					onCancel();
				}
			};
			mTencent.login(this, SCOPE, listener);
		} else {
			mTencent.logout(this);
			login();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 0 means no enter animation for the screen underneath, while this screen slides down as
		// it closes.
		overridePendingTransition(0, R.anim.bg_slide_down_out);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// Forwards activity results to the SDK so it can process the result of the QQ
			// authorization screen started by login.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Handles the Graph API reply. The error callbacks log and send handler message 2 (3 for a JSON
	 * error), which clears the dialog.
	 */
	private class BaseApiListener implements IRequestListener {
		/**
		 * Both defaults are replaced by the constructor.
		 */
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response, Object state) {
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				// getString throws if a field is absent, which skips LoginSave for that reply and
				// reports it as message 3.
				userinfo.setHeadImg(response.getString("figureurl_qq_2"));
				userinfo.setNickName(response.getString("nickname"));
				int ret = response.getInt("ret");
				if (ret == 100030) {
					if (mNeedReAuth) {
						// reAuth is posted with runOnUiThread so it starts on the main thread,
						// whatever thread delivered this reply.
						Runnable r = new Runnable() {
							public void run() {
								mTencent.reAuth(Login.this, mScope, new BaseUiListener());
							}
						};
						Login.this.runOnUiThread(r);
					}
				}
				// Runs whether or not reauthorization was started, using the nickname and avatar
				// read above.
				LoginSave();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("devtest", response.toString());
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			System.out.println("IRequestListener.onIOException:" + e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e, Object state) {
			System.out.println("IRequestListener.onMalformedURLException " + e.toString());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			System.out.println("IRequestListener.onJSONException:" + e.getMessage());
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			System.out.println("IRequestListener.onConnectTimeoutException:" + e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			System.out.println("IRequestListener.SocketTimeoutException:" + e.getMessage());
			handler.sendEmptyMessage(2);

		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			System.out.println("IRequestListener.onUnknowException:" + e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			System.out.println("IRequestListener.HttpStatusException:" + e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onNetworkUnavailableException(final NetworkUnavailableException e, Object state) {

			System.out.println("IRequestListener.onNetworkUnavailableException:" + e.getMessage());
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法
	 * <ul>
	 * <li>onComplete 完成 </li>
	 * <li>onError 错误 </li>
	 * <li>onCancel 取消 </li>
	 * </ul>
	 * 
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		/**
		 * Empty hook for subclasses; onComplete always delegates here.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			// Only logs; a subclass that needs the UI cleared must override onError or onCancel,
			// as the login listener does.
			System.out.println("onError:" + " code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);

		}

		@Override
		public void onCancel() {
			System.out.println("onCancel");

		}
	}
}
