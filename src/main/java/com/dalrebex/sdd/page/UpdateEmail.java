/*
 * Lets a logged-in user edit the email stored on their session. onCreate fills the field from the
 * session user, and the save button checks the entry before calling asynUpdateEmail. That method's
 * listener reports back through handler codes 1 to 4. On success the listener first stores the new
 * address in the email field, and code 4 then copies it into the session user and closes the
 * screen.
 */
package com.dalrebex.sdd.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.util.StringUtil;

import java.util.Map;

/**
 * 更改电子邮件
 */
public class UpdateEmail extends BaseActivity {

	private BaseApplication mApplication;
	private EditText update_email;
	/**
	 * Holds the last address known to be saved. It starts empty and is replaced from the session
	 * user only when logged in; the save button compares against it so an unchanged entry sends no
	 * request.
	 */
	private String email = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_email);
		findBaseTopViewById();
		mApplication = (BaseApplication) getApplication();

		update_email = (EditText) findViewById(R.id.update_email);

		voices_flip.setImageResource(R.drawable.head_back);
		voices_topic_text.setText("电子邮箱");
		voices_flip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		voices_menu.setImageResource(R.drawable.head_save);
		if (mApplication.sessionUser.getLoginState()) {
			// 已经登录
			email = mApplication.sessionUser.getSessionUser().getEmail();
		}
		// The session email can be null or the literal text "null", since a login response built
		// with String.valueOf turns a missing value into that text; neither is shown in the field.
		if (email != null && !email.equals("") && !email.equals("null")) {
			update_email.setText(email);
		}

		voices_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty or "null" text, then unchanged from email (toasted as
				// a success with no request), then longer than 40 characters, then
				// StringUtil.validateEmail. Only text passing all four reaches asynUpdateEmail, so
				// a 41-character address is rejected before its format is examined.
				String eEmail = update_email.getText().toString();
				if (eEmail != null && !eEmail.equals("")
						&& !eEmail.equals("null")) {
					if (!eEmail.equals(email)) {
						if (eEmail.length() <= 40) {
							if (StringUtil.validateEmail(eEmail)) {
								asynUpdateEmail(eEmail);
							} else {
								Toast.makeText(getApplication(), "请检查邮箱格式是否正确",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplication(), "邮件地址长度不能超过40个字符",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplication(), "邮箱修改成功",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplication(), "请输入邮箱地址",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Listener callbacks post here so toasts and finish run on the thread that built the activity;
	 * delRefresh runs first for every code, clearing the indicator shown in onStart.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UpdateEmail.this.delRefresh();
			switch (msg.what) {
			case 1:// 请求反馈错误状态且存在错误提示
				String message = (String) msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// 网络请求异常
				Toast.makeText(getApplication(), "网络请求异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// json数据转换异常
				Toast.makeText(getApplication(), "json数据转换异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 修改属性后处理逻辑
				Toast.makeText(getApplication(), "修改成功", Toast.LENGTH_SHORT)
						.show();
				// Reads email, which onComplete set to the new address just before posting code 4.
				mApplication.sessionUser.getSessionUser().setEmail(email);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 异步方式修改邮箱
	 */
	private void asynUpdateEmail(final String newEmail) {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {
				UpdateEmail.this.showRefresh();
			}

			@Override
			public void onFailure(int failureState) {
				// Only these two failure states are mapped, to codes 2 and 3.
				if (RequestListener.asyncError == failureState) {
					// 请求异常
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					// json转换异常
					handler.sendEmptyMessage(3);
				}

			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						// 操作成功
						// Kept in email only now, so the handler copies it into the session user
						// when code 4 arrives, and a failed save can be sent again.
						email = newEmail;
						handler.sendEmptyMessage(4);
					} else {
						// 请求失败，显示服务器返回的提示
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					// 服务器错误
					handler.sendEmptyMessage(2);
				}
			}

		};

		RequestParams params = new RequestParams();
		// The request carries the current login id as uid plus the new address.
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		params.put("email", newEmail);

		mApplication.baseAsyncHandle.asynUpdateEmail(params, listener);
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including the back arrow and the one after a successful save, plays the
		// slide-left-out exit animation with no enter animation.
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}
}
