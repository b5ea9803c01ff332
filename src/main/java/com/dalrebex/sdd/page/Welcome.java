/*
 * Splash screen that runs the startup sequence and then opens Desktop. A background thread waits
 * two seconds and checks the network. When offline it sets mApplication.offline and jumps to code
 * 4. On mobile data it tries the saved login directly. On Wi-Fi it first refreshes the scene
 * cache. The Wi-Fi chain runs through handler codes: 6 starts SceneService and fetches the server
 * version, 8 compares it with the installed versionCode, 7 logs in, and 4 opens Desktop and
 * finishes. Status text reaches the screen as code 5. Scene-list and login errors toast and go to
 * code 4, while a version-check error goes on to code 7.
 */
package com.dalrebex.sdd.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.SceneInfo;
import com.dalrebex.sdd.form.Userinfo;
import com.dalrebex.sdd.service.SceneService;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.DataBaseUtil;
import com.dalrebex.sdd.util.NetWorkChecker;
import com.dalrebex.sdd.util.ProgramSetting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 类描述：初始化APP，获取必须资源
 */
public class Welcome extends BaseActivity {
	// 引入当前登录用户信息

	private Userinfo userinfo = new Userinfo();
	private BaseApplication mApplication;
	private AnimationDrawable animationDrawable;
	private ImageView animationIV;
	private TextView prompt_message = null;
	private List<Map<String, Object>> mMap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> downMap = new ArrayList<Map<String, Object>>();
	/* 保存解析的新版本ＩＤ */
	private int newVerCode = 1;
	/* 保存解析的新版本名称 */
	private String newVerName = "1.0";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);

		mApplication = (BaseApplication) getApplication();

		setImageLoader();
		initView();
		setListener();

		// 启动线程
		new Thread() {
			public void run() {
				try {
					// Keeps the splash visible for two seconds before any check; this runs on its
					// own thread, so the UI is not blocked.
					Thread.sleep(2000);
					sendMessage("正在检查网络...");
					// 检查网络状态
					int netType = NetWorkChecker.getNetType(Welcome.this);
					// -1 is treated as no connection. Any other type except Wi-Fi takes the mobile
					// path, which skips the scene refresh, the service start and the version
					// check, and netTpye is set only for Wi-Fi.
					if (netType != -1) {
						if (netType == ConnectivityManager.TYPE_WIFI) {
							// wifi联网
							mApplication.netTpye = ConnectivityManager.TYPE_WIFI;
							asynRefreshSceneList();
						} else {
							// 手机卡联网
							LoginSave();
						}
					} else {
						// 离线
						sendMessage("网络连接异常，进入离线状态...");
						mApplication.offline = true;
						handler.sendEmptyMessage(4);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void initView() {
		prompt_message = (TextView) findViewById(R.id.prompt_message);
		animationIV = (ImageView) findViewById(R.id.animationIV);
		// The layout's image must carry an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
	}

	private void setListener() {
	}

	/**
	 * Lets the background threads change the prompt text: code 5 carries the string, and the
	 * handler does the setText on the main thread.
	 */
	public void sendMessage(String str) {
		Message msg = handler.obtainMessage();
		msg.what = 5;
		msg.obj = str;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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
			case 4: {
				// 进入主界面
				Intent intent = new Intent();
				intent.setClass(Welcome.this, Desktop.class);
				startActivity(intent);
				// Finishing here keeps Back from returning to the splash screen.
				finish();
			}
				break;
			case 5: {
				// 更新信息提示
				prompt_message.setText((String) msg.obj);
			}
				break;
			case 6: {
				// 启动服务
				Intent intentService = new Intent();
				intentService.setClass(Welcome.this, SceneService.class);
				startService(intentService);
				// The version fetch runs on its own thread and posts 8 on success or 7 on any
				// exception, so login follows either way.
				getServerVer();
			}
				break;

			case 7: {
				// QQ登录
				LoginSave();
			}
				break;
			case 8: {
				// 取出本地版本号
				int verCode = getVerCode(Welcome.this);
				// 判断服务器取出数据版本号是否大于当前版本
				if (newVerCode > verCode) {
					mApplication.newApp = true;
					System.out.println("版本情况-->" + mApplication.newApp);
				}
				handler.sendEmptyMessage(7);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores a saved, unexpired QQ session from preferences and logs in with it. On success it
	 * fills userinfo from the response body, writes the token data back, and installs userinfo as
	 * the session user. Without a live saved session it continues as a guest.
	 */
	private void LoginSave() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int failureState) {
				if (RequestListener.asyncError == failureState) {
					// 请求异常
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					// json转换异常
					handler.sendEmptyMessage(3);
				}
				// As a guest, after the error toast.
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {

					if (bean.getState().equals("0")) {
						// 操作成功
						Map<String, Object> map = bean.getBody();
						if (map != null) {
							// String.valueOf turns a missing value into the text "null". The
							// experience cast needs the parsed value to be an Integer or null.
							userinfo.setUserId(String.valueOf(map.get("id")));
							userinfo.setExperience((Integer) map
									.get("experience"));
							userinfo.setRegTime(String.valueOf(map
									.get("regTime")));
							userinfo.setLastLoginTime(String.valueOf(map
									.get("lastLoginTime")));
							userinfo.setEmail(String.valueOf(map.get("email")));

							ProgramSetting.saveStringData(Constant.QQ_ACCESS_TOKEN,
									userinfo.getToken());
							ProgramSetting.saveStringData(Constant.QQ_OPENID,
									userinfo.getOpenId());
							// Example: 600 s remaining gives a new expiry of now plus 600000 ms.
							// The integer division when expiresIn was set drops up to 999 ms, so
							// the saved expiry can move slightly earlier on each login.
							ProgramSetting.saveLongData(Constant.QQ_EXP_TIME,
									System.currentTimeMillis() + 1000
											* userinfo.getExpiresIn());
							ProgramSetting.saveStringData(Constant.QQ_NICK_NAME,
									userinfo.getNickName());
							ProgramSetting.saveStringData(Constant.QQ_HEADING,
									userinfo.getHeadImg());
							mApplication.sessionUser.setSessionUser(userinfo);

							handler.sendEmptyMessage(4);
						}
					} else {
						// 请求失败，显示服务器返回的提示
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
						handler.sendEmptyMessage(4);
					}
				} else {
					// 服务器错误
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(4);
				}
			}

		};
		Long exptime = ProgramSetting.getPreference(this).getLong(
				Constant.QQ_EXP_TIME, 0);
		// 0 is the default when nothing was ever saved; it and a time already past both lead to
		// guest mode.
		if (exptime != 0 && exptime - System.currentTimeMillis() > 0) {
			// 如果有数据
			sendMessage("正在登录用户...");
			userinfo.setNickName(ProgramSetting.getPreference(this).getString(
					Constant.QQ_NICK_NAME, ""));
			userinfo.setHeadImg(ProgramSetting.getPreference(this).getString(
					Constant.QQ_HEADING, ""));
			userinfo.setOpenId(ProgramSetting.getPreference(this).getString(
					Constant.QQ_OPENID, ""));
			userinfo.setToken(ProgramSetting.getPreference(this).getString(
					Constant.QQ_ACCESS_TOKEN, ""));
			// The stored time is absolute ms; expiresIn takes the seconds left, so the re-save
			// below keeps the same expiry.
			userinfo.setExpiresIn((exptime - System.currentTimeMillis()) / 1000);

			RequestParams params = new RequestParams();
			params.put("nickname", userinfo.getNickName());
			params.put("headimg", userinfo.getHeadImg());
			params.put("openid", userinfo.getOpenId());
			params.put("token", userinfo.getToken());
			params.put("type", "1");
			mApplication.baseAsyncHandle.asyncLogin(params, listener);
		} else {
			// 游客模式登录
			handler.sendEmptyMessage(4);
		}

	}

	/**
	 * 刷新场景资源的数据信息
	 */
	private void asynRefreshSceneList() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {

				sendMessage("正在获取资源数据...");
			}

			@Override
			public void onFailure(int failureState) {
				if (RequestListener.asyncError == failureState) {
					// 请求异常
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					// json转换异常
					handler.sendEmptyMessage(3);
				}
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						// The body is cast to a List although the listener's type says Map. Each
						// entry is saved by sid: the first stored row with the same sid is
						// deleted, then the new one is saved.
						List<Map<String, Object>> sceneList = (List<Map<String, Object>>) bean
								.getBody();
						for (int i = 0; i < sceneList.size(); i++) {
							Map<String, Object> sence = sceneList.get(i);
							// Map数据转换为SceneInfo
							SceneInfo sceneInfo = DataBaseUtil
									.mapToSceneInfo(sence);
							// 删除原来的对应记录数据
							List<SceneInfo> listSceneInfo = new Select()
									.from(SceneInfo.class)
									.where("sid = ?", sceneInfo.getSid())
									.execute();
							if (listSceneInfo != null
									&& listSceneInfo.size() > 0) {
								SceneInfo sceneInfoGet = listSceneInfo.get(0);
								sceneInfoGet.delete();
							}
							sceneInfo.save();
						}
						// Keeps the raw server list on the application object alongside the
						// database copy.
						mApplication.sceneList = sceneList;
						handler.sendEmptyMessage(6);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
						handler.sendEmptyMessage(4);
					}
				} else {
					handler.sendEmptyMessage(2);
					handler.sendEmptyMessage(4);
				}
			}

		};
		RequestParams params = new RequestParams();
		// Sends the stored GET_NEW_SCENE value, or "0" when none has been saved.
		params.put("version", ProgramSetting.getPreference(getApplication())
				.getString(Constant.GET_NEW_SCENE, "0"));
		mApplication.baseAsyncHandle.asynRefreshSceneList(params, listener);
	}

	/**
	 * 服务器获取最新版本信息
	 */
	public void getServerVer() {
		new Thread() {
			public void run() {
				try {
					// 创建URL
					URL url = new URL(BaseClient.getAbsoluteImageUrl("/sddimg/version/version.js"));
					// 创建Http对象
					HttpURLConnection httpConnection = (HttpURLConnection) url
							.openConnection();
					httpConnection.setDoInput(true);
					httpConnection.setDoOutput(true);
					httpConnection.setRequestMethod("GET");
					httpConnection.connect();
					// 获取传回的json字符串
					InputStreamReader reader = new InputStreamReader(
							httpConnection.getInputStream());
					BufferedReader bReader = new BufferedReader(reader);
					String json = "";
					json = bReader.readLine();
					bReader.close();
					httpConnection.disconnect();
					JSONObject jsonObj = new JSONObject(json);
					// verCode arrives as a string. A missing key or a non-number throws, is logged,
					// and code 7 logs in without the version comparison.
					newVerCode = Integer.parseInt(jsonObj.getString("verCode"));
					newVerName = jsonObj.getString("verName");
					handler.sendEmptyMessage(8);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
			}
		}.start();
	}

	/* 获取当前程序的版本号 */
	public int getVerCode(Context context) {
		// Stays -1 when the package info cannot be found.
		int verCode = -1;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return verCode;
	}

}
