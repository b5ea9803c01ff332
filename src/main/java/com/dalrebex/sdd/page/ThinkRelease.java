/*
 * Lets the user compose and publish a post made of text capped at 500 characters, an anonymity
 * flag, an optional picture from the camera or gallery, and a scene. The scene comes from the
 * launching intent's bundle under "scene", or else from the local SceneInfo row with sid "2". It
 * can be changed from a popup grid that fetches the scene list from the server once and keeps it
 * in sceneMap. The scene sets the title, the blurred input background, the hint and the sceneid
 * sent with the post. Network callbacks post numbered messages to handler, which runs on the main
 * thread; on a successful publish it returns the server's body to the caller and finishes.
 */
package com.dalrebex.sdd.page;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.form.SceneInfo;
import com.dalrebex.sdd.page.adapter.PopThinkSenceAdapter;
import com.dalrebex.sdd.ui.blureffect.ImageUtils;
import com.dalrebex.sdd.util.DataBaseUtil;
import com.dalrebex.sdd.util.DialogFactory;
import com.dalrebex.sdd.util.FileUtil;
import com.dalrebex.sdd.util.ImageUtil;
import com.dalrebex.sdd.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 新增微思
 */
public class ThinkRelease extends BaseActivity {
	// 图片预览
	private ImageView publish_image = null;
	// 获取相册按钮
	private Button publish_albums = null;
	// 拍照按钮
	private Button publish_camera = null;
	// 匿名按钮
	private Button publish_anonymous = null;
	// 编辑内容
	private EditText publish_content;
	// 字数显示
	private TextView publish_count;
	// 输入框的父布局，需要动态改变它的背景
	private LinearLayout publish_layout;
	// 保存微思内容
	String cont = "";
	// 是否匿名标识，默认不匿名
	int anonymous = 0;
	// 图片地址
	String imgurl = "";
	// 场景
	private Map<String, Object> scene = null;
	
	// 弹出显示的布局View
	private View PopupView = null;
	// 弹出框
	private PopupWindow popupWindow = null;
	// popscene的adapter
	private PopThinkSenceAdapter popThinkSenceAdapter;
	// 下拉场景集合
	private List<Map<String, Object>> sceneMap = null;
	
	// popwindow切换场景的下拉按钮
	private ImageButton pop_down = null;
	// popwindow场景列表
	private GridView pop_scene = null;
	/**
	 * Shown while the scene list loads; it stays null until the popup is first built, so the
	 * handler checks it before hiding it.
	 */
	private ProgressBar pop_scene_progressbar = null;
	
	/**
	 * These four drawables get their bounds in findViewById(), because setCompoundDrawables draws
	 * a drawable only at its preset bounds.
	 */
	private Drawable icon_up;// 下拉箭头往上,voices_topic上方的下拉标识
	private Drawable icon_down;// 下拉箭头往下,voices_topic上方的下拉标识
	private Drawable icon_anonymous_select;// 选中时背景
	private Drawable icon_anonymous;// 未选中时背景
	
	/**
	 * Built once in findViewById() and shown when a publish request starts; every handler message
	 * dismisses it, whatever its code.
	 */
	private Dialog dialog = null;
	private BaseApplication mApplication;
	/**
	 * Built before setPopView() runs, because the scene adapter receives these options when it is
	 * created.
	 */
	private DisplayImageOptions optionsScene;
	// 文件保存的路径
	private static final String VOICECAMERA = "/sdd/camera/";
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and may touch
	 * views. Message codes: 1 shows a server message string, 2 a network failure, 3 a JSON
	 * failure, 4 a successful publish carrying the body map, and 5 a ready scene list. Every code,
	 * including unknown ones, first clears the dialog, the progress bar and the refresh state.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			
			if (pop_scene_progressbar != null) {
				pop_scene_progressbar.setVisibility(View.GONE);
			}
			
			delRefresh();
			switch (msg.what) {
			//错误信息
			case 1:
				String message = (String)msg.obj;
				Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
				break;
			//网络异常
			case 2:
				Toast.makeText(getApplication(), "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			//json数据转换异常
			case 3:
				Toast.makeText(getApplication(), "json数据转换异常,请重试", Toast.LENGTH_SHORT).show();
				break;
			// The body map goes back to the caller as the Serializable extra "think_info" inside
			// the extra "bundle", with RESULT_OK.
			case 4:
				Toast.makeText(getApplication(), "发布成功", Toast.LENGTH_SHORT).show();
				Map<String, Object> map = (Map<String, Object>)msg.obj;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("think_info", (Serializable)map);
				intent.putExtra("bundle", bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			// sceneMap was filled by getSenceList(), or was already cached when the popup was
			// built.
			case 5:
				popThinkSenceAdapter.addItemList(sceneMap);
				popThinkSenceAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The order of calls matters: initDisplayImageOptions() must run before the adapter is built,
	 * findViewById() loads icon_down before setViewInfo() uses it, and setScene() comes last
	 * because it writes into publish_layout and publish_content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.think_release);
		mApplication = (BaseApplication) getApplication();
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			scene = (Map<String, Object>)bundle.getSerializable("scene");
		}

		initDisplayImageOptions();
		findBaseTopViewById();
		findViewById();
		setViewInfo();
		setListener();
		setScene();
	}

	/**
	 * The placeholder is used while an image loads and also when its URI is empty. RGB_565 stores
	 * 2 bytes per pixel instead of ARGB_8888's 4, at the cost of the alpha channel.
	 */
	private void initDisplayImageOptions() {
		optionsScene = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.def_picture)
		.showImageForEmptyUri(R.drawable.def_picture)
		.cacheInMemory().cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	private void findViewById() {
		publish_content = (EditText) findViewById(R.id.publish_content);
		publish_count = (TextView) findViewById(R.id.publish_count);
		publish_layout = (LinearLayout) findViewById(R.id.publish_layout);
		publish_albums = (Button) findViewById(R.id.publish_albums);
		publish_camera = (Button) findViewById(R.id.publish_camera);
		publish_anonymous = (Button) findViewById(R.id.publish_anonymous);
		publish_image = (ImageView) findViewById(R.id.publish_image);
		
		icon_up = getResources().getDrawable(R.drawable.icon_up);
		icon_down = getResources().getDrawable(R.drawable.icon_down);
		icon_anonymous = getResources().getDrawable(R.drawable.anonymous);
		icon_anonymous_select = getResources().getDrawable(R.drawable.anonymous_select);
		icon_up.setBounds(0, 0, icon_up.getMinimumWidth(), icon_up.getMinimumHeight());
		icon_down.setBounds(0, 0, icon_down.getMinimumWidth(), icon_down.getMinimumHeight());
		icon_anonymous.setBounds(0, 0, icon_anonymous.getMinimumWidth(), icon_anonymous.getMinimumHeight());
		icon_anonymous_select.setBounds(0, 0, icon_anonymous_select.getMinimumWidth(), icon_anonymous_select.getMinimumHeight());
		dialog = DialogFactory.createDialog(ThinkRelease.this, null, "请稍后...", false);
	}

	/**
	 * "无题" is only the starting title; setScene() replaces it unless the scene's id is "1".
	 */
	private void setViewInfo() {
		voices_topic_text.setText("无题");
		voices_flip.setImageResource(R.drawable.head_back);
		voices_menu.setImageResource(R.drawable.head_save);
		voices_topic_text.setCompoundDrawables(null, null, icon_down, null);
		voices_topic_text.setCompoundDrawablePadding(10);
	}

	private void setListener() {
		voices_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Checks run in this order: login, non-empty content, then the scene's experience gate.
		// Any failing check stops the click before a request is sent.
		voices_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 是否登陆
				if (!mApplication.sessionUser.getLoginState()) {
					Intent intent = new Intent();
					intent.setClass(ThinkRelease.this, Login.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
				} else {
					cont = publish_content.getText().toString();
					// 判断内容
					if (!StringUtil.isEmpty(cont)) {
						// 判断是否有经验权限
						if (scene != null && !String.valueOf(scene.get("id")).equals("1")) {
							// The experience gate reads the local SceneInfo row for the scene id.
							// For example, if the row's experience is "50" and the user has 30,
							// then 30 < 50, so a toast names the scene and the post is blocked.
							// With no local row, the gate is skipped.
							List<SceneInfo> listSceneInfo = new Select()
											.from(SceneInfo.class)
											.where("sid = ?",
													String.valueOf(scene.get("id")))
											.execute();
							if (listSceneInfo != null
									&& listSceneInfo.size()>0) {
								SceneInfo sceneInfo = listSceneInfo.get(0);
								if (mApplication.sessionUser.getSessionUser()
										.getExperience().intValue() 
										< Integer
												.parseInt(sceneInfo
														.getExperience())) {
									Toast.makeText(
											ThinkRelease.this.getApplication(),
											"您的经验值不足，暂未激活<"
													+ sceneInfo.getTitle()
													+ ">场景的发表和留言功能，请在其他已激活的场景中发表或留言吧",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						// 异步加入微思到服务器端
						asynAddThinking();
					} else {
						// Content is read into the field cont only here, just before
						// asynAddThinking() sends it.
						Toast.makeText(getApplication(), "请输入内容", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		voices_topic_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});

		publish_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			// 光标位置
			private int selectionStart;
			// 光标位置
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// temp holds the full text after the edit; afterTextChanged compares its length
				// with the cap.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is updated before trimming. For example, typing a 501st character at
				// the end gives selection 501, so the range 500 to 501 is deleted and the cursor
				// goes to 500; a longer paste loses all its excess before the cursor in that one
				// delete. The delete fires this watcher again, which leaves the cursor after the
				// deletion in selectionEnd. setText fires it once more, and that pass shows 500.
				int number = s.length();
				publish_count.setText(String.valueOf(number));
				selectionStart = publish_content.getSelectionStart();
				selectionEnd = publish_content.getSelectionEnd();
				// 超过500字时删除多余的输入
				if (temp.length() > 500) {
					s.delete(selectionStart - (temp.length() - 500), selectionEnd);
					// The cursor is copied before setText because setText fires this watcher
					// again, which overwrites selectionEnd.
					int tempSelection = selectionEnd;
					publish_content.setText(s);
					publish_content.setSelection(tempSelection);
				}
			}
		});

		// 匿名按钮点击时间
		publish_anonymous.setOnClickListener(new View.OnClickListener() {
			// anonymous toggles between 0 and 1 and is sent as "anonymity"; the left icon and text
			// colour show its current state.
			@Override
			public void onClick(View v) {
				// 未选中匿名按钮
				if (anonymous == 0) {
					publish_anonymous.setCompoundDrawables(icon_anonymous_select, null, null, null);
					publish_anonymous.setTextColor(getResources().getColor(R.color.anonymous));
					// 选中匿名按钮
					anonymous = 1;
				} else {
					publish_anonymous.setCompoundDrawables(icon_anonymous, null, null, null);
					publish_anonymous.setTextColor(getResources().getColor(R.color.white));
					anonymous = 0;
				}
			}
		});

		// 拍照按钮点击事件
		publish_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Camera();
			}
		});

		// 图库按钮点击事件
		publish_albums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Albums();
			}
		});
	}
	
	/**
	 * Runs from onCreate and again after a scene is picked from the popup. With no scene, it loads
	 * the local row with sid "2"; if that row does not convert to a map, a built-in map with id 2
	 * is used. If no such row exists, scene stays null and the view is left unchanged.
	 */
	private void setScene() {
		if (scene == null) {
			List<SceneInfo> listSceneInfo = new Select().from(SceneInfo.class)
							.where("sid = ?", "2").execute();
			if (listSceneInfo != null && listSceneInfo.size() > 0) {
				SceneInfo sceneInfoGet = listSceneInfo.get(0);
				scene = DataBaseUtil.SceneInfoTOMap(sceneInfoGet);
				if (scene == null) {
					scene = new HashMap<String, Object>();
					scene.put("id", 2);
					scene.put("title", "无题");
					scene.put("imgUrl", "/sddimg/UserFiles/scene/untitled.jpg");
					scene.put("imgSmall", "/sddimg/UserFiles/scene/untitled_300.jpg");
					scene.put("imgGauss", "/sddimg/UserFiles/scene/untitled_hazy.jpg");
					scene.put("cont", "说点什么?");
				}				
			}
		}
		
		// A scene with id "1" changes nothing visible, so the title, background and hint of the
		// previous scene stay.
		if (scene != null && !String.valueOf(scene.get("id")).equals("1")) {
			voices_topic_text.setText(String.valueOf(scene.get("title")));
			Bitmap gaussBitmap = mApplication.getScenepager((String)scene.get("imgGauss"));
			Drawable blurredDrawable = new BitmapDrawable(gaussBitmap);
			publish_layout.setBackgroundDrawable(blurredDrawable);
			// This local hides the field cont, so the hint text never becomes the posted content.
			String cont = String.valueOf(scene.get("cont"));
			if (StringUtil.isEmpty(cont)) {
				cont = "说点什么？";
			}
			publish_content.setHint(cont);
		}
	}

	/**
	 * 新增微思
	 */
	private void asynAddThinking() {
		// The callbacks only post messages to handler, except onStart, which also shows the dialog
		// and hides the keyboard before the request goes out.
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {
			@Override
			public void onStart() {
				if (dialog != null) {
					dialog.show();
				}

				// 隐藏键盘 输入内容
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(publish_content.getWindowToken(), 0);
				showRefresh();
			}

			@Override
			public void onFailure(int failureState) {
				if (RequestListener.asyncError == failureState) {
					handler.sendEmptyMessage(2);
				} else if (RequestListener.jsonError == failureState) {
					handler.sendEmptyMessage(3);
				} 
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) { 
				if (bean != null) {
					// State "0" means success; any other state shows the server's message through
					// code 1, and a null response is reported as a network failure (code 2).
					if (bean.getState().equals("0")) {
						Map<String, Object> map = bean.getBody();
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = map;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}

		};

		RequestParams params = new RequestParams();
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		params.put("anonymity", String.valueOf(anonymous));
		params.put("cont", URLEncoder.encode(cont));
		// sceneid is sent only for scenes other than id "1", the same condition that skips the
		// experience gate.
		if (scene != null && !String.valueOf(scene.get("id")).equals("1")) {
			params.put("sceneid", String.valueOf(scene.get("id")));
		}

		RequestParams paramsFile = new RequestParams();
		// A picture file at imgurl sets isupload to "1"; Camera and Albums delete it first, so a
		// cancelled pick leaves none. The stream goes in a separate parameter set from the text
		// fields.
		if (!StringUtil.isEmpty(imgurl) && new File(imgurl).exists()) {
			File myFile = new File(imgurl);
			InputStream in;
			try {
				in = new FileInputStream(myFile);
				paramsFile.put("secret_passwords", in);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			params.put("isupload", "1");
		} else {
			params.put("isupload", "0");
		}

		// The text fields and the picture stream are passed to the request as two separate
		// parameter sets, together with the listener above.
		mApplication.baseAsyncHandle.asynAddThinking(params, paramsFile, listener);
	}
	
	/**
	 * 设置弹出框函数
	 */
	private void setPopupWindow() {
		// Built once, on the first showPop() call; later calls reuse this window and its adapter.
		PopupView = getLayoutInflater().inflate(R.layout.pop_think_scene, null, false);
		pop_down = (ImageButton) PopupView.findViewById(R.id.pop_down);
		pop_scene_progressbar = (ProgressBar) PopupView.findViewById(R.id.pop_scene_progressbar);
		pop_down.setVisibility(View.GONE);
		pop_scene = (GridView) PopupView.findViewById(R.id.pop_scene);
		popupWindow = new PopupWindow(PopupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The background drawable is set so that the outside-touch setting can dismiss the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.ModePopupUpAnimation);
		// However the window closes, by an outside tap, a second title tap or a scene pick, the
		// title arrow is reset to point down.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				voices_topic_text.setCompoundDrawables(null, null, icon_down, null);
			}
		});
		setPopView();
	}

	/**
	 * 显示弹出框函数
	 */
	private void showPop() {
		if (popupWindow == null) {
			// 创建弹出框
			setPopupWindow();
		}
		// Toggles the window: a tap while it is open closes it, otherwise it opens below the title
		// with the arrow pointing up.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// 点击切换场景，popwindow显示在按钮下方
			popupWindow.showAsDropDown(voices_topic_text, 0, 0);
			voices_topic_text.setCompoundDrawables(null, null, icon_up, null);
			
			// 隐藏键盘 输入内容
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(publish_content.getWindowToken(), 0);
		}
	}

	/**
	 * 设置弹出场景选择界面
	 */
	private void setPopView() {
		// 为popwindow里显示的场景列表添加适配器
		popThinkSenceAdapter = new PopThinkSenceAdapter(mApplication, ThinkRelease.this, 
				ThinkRelease.this, optionsScene, imageLoader, handler,
				ImageUtils.getScreenWidth(ThinkRelease.this));
		pop_scene.setAdapter(popThinkSenceAdapter);
		
		// 切换场景列表中某一项点击事件
		pop_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked scene replaces the current one and setScene() redraws the screen;
				// showPop() then closes the window, since it is open.
				scene = popThinkSenceAdapter.getItem(position);
				setScene();
				showPop();
			}
		});
		
		// On the first build sceneMap is still null, so the list is fetched; a cached list is
		// handed over through message 5 instead.
		if (sceneMap != null && sceneMap.size()>0) {
			handler.sendEmptyMessage(5);
		} else {
			getSenceList();
		}
	}
	
	/**
	 * Asks for page 1 with a page size of 1000, so at most 1000 scenes are shown.
	 */
	private void getSenceList() {
		RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {
					@Override
					public void onStart() {
						showRefresh();
						pop_scene_progressbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int failureState) {
						if (RequestListener.asyncError == failureState) {
							handler.sendEmptyMessage(2);
						} else if (RequestListener.jsonError == failureState) {
							handler.sendEmptyMessage(3);
						}
					}

					@Override
					public void onComplete(Resp<Map<String, Object>> bean) {
						if (bean != null) {
							if (bean.getState().equals("0")) {
								Map<String, Object> body = bean.getBody();
								if (body != null) {
									// The list sits under "data" in the body. A successful
									// response with a null body posts no message.
									sceneMap = (List<Map<String, Object>>)body.get("data");
									handler.sendEmptyMessage(5);
								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = bean.getMessage();
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					}

				};

		RequestParams params = new RequestParams();
		params.put("pageno", "1");
		params.put("pagesize", "1000");
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		mApplication.baseAsyncHandle.asyncGetSceneList(params, listener);
	}

	/**
	 * 点击调用相机
	 */
	private void Camera() {
		// The camera and the gallery both use this one fixed file, so only the last picture taken
		// or picked is kept and uploaded.
		imgurl = FileUtil.getDirectory(VOICECAMERA)+"sdd_canmer" + ".jpg";
		File file = new File(imgurl);
		// The old file is deleted before the camera opens. If the user cancels, no file is left,
		// and asynAddThinking() sends isupload "0".
		if (file.exists()) {
			file.delete();
		}
		File imageFile = new File(imgurl);
		// The camera writes the full-size photo to this file URI; onActivityResult() then reads it
		// back from imgurl.
		Uri imageFileUri = Uri.fromFile(imageFile); // 获取文件的Uri
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 跳转到相机Activity
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);// 告诉相机拍摄完毕输出图片到指定的Uri
		startActivityForResult(intent, CASE_CAMERA);
	}

	/**
	 * 点击调用相册
	 */
	private void Albums() {
		imgurl = FileUtil.getDirectory(VOICECAMERA) +"sdd_canmer" + ".jpg";
		File file = new File(imgurl);
		if (file.exists()) {
			file.delete();
		}
		// 选择图片相册执行自带相册程序
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		// The gallery returns a content URI rather than a file, so onActivityResult() resolves it
		// and copies the picture into imgurl.
		getAlbum.setType(IMAGE_TYPE);
		startActivityForResult(getAlbum, CASE_PHOTO);// 异步请求处理相册照片，请求码为2
	}

	/**
	 * 调用系统自带相机（截图）或者相册（截图）后返回的图片进行显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result shows a preview. Any other result, or any exception such as a
		// gallery result with null data, hides the preview; an exception also shows a toast.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == CASE_CAMERA) {
					publish_image.setVisibility(View.VISIBLE);
					// The photo is decoded with the arguments 1028 and 800 and written back over
					// the same file, so the upload sends this reprocessed bitmap.
					Bitmap oldBitmap = ImageUtil.getBitmapFromFile(new File(imgurl), 1028, 800);
					ImageUtils.storeImage(oldBitmap, new File(imgurl));
					publish_image.setImageBitmap(oldBitmap);
				} else if (requestCode == CASE_PHOTO) {
					// The content URI is resolved to a file path through the MediaStore DATA
					// column; moveToFirst() is needed before the read.
					Uri originalUri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒体数据库的封装接口
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					publish_image.setVisibility(View.VISIBLE);
					Bitmap oldBitmap = ImageUtil.getBitmapFromFile(new File(cursor.getString(column_index)), 1028, 800);
					File file = new File(imgurl);
					if (file.exists()) {
						file.delete();
					}
					// The picked image is decoded from its own path and saved to imgurl, so
					// publishing always reads from the one fixed file.
					ImageUtils.storeImage(oldBitmap, new File(imgurl));
					publish_image.setImageBitmap(oldBitmap);
				}
			} else {
				// Camera and Albums deleted the shown picture before opening, so none is left.
				publish_image.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			publish_image.setVisibility(View.GONE);
			Toast.makeText(getApplication(), "图片获取失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/* 所有图片拍照和相册获得异步请求的请求码 */
	private final int CASE_CAMERA = 1;
	private final int SAVE_CAMERA = 3;
	/**
	 * CASE_CAMERA and CASE_PHOTO are the request codes onActivityResult() uses to tell which
	 * picker returned.
	 */
	private final int CASE_PHOTO = 2;
	private final int SAVE_PHOTO = 4;
	/**
	 * The gallery intent uses this MIME pattern, which accepts an image of any format.
	 */
	private final String IMAGE_TYPE = "image/*";

	/**
	 * Each finish here, whether from the back arrow or after a successful publish, plays the
	 * slide-left exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}

}
