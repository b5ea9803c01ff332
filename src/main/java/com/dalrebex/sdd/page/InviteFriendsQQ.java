/*
 * Lists the signed-in user's QQ fans page by page through the Tencent OpenAPI and lets the user
 * invite one of them by posting a mention that carries a fresh registration code. onCreate builds
 * the list and the footer spinner, then getFansList requests the first page. BaseApiListener
 * parses each reply in its SDK callback and posts message codes to handler, which updates the
 * adapter, shows toasts or starts the next step. The invite path is a chain: message 4 with a
 * fan's name calls asynCreateCode, its reply posts message 5, message 5 calls addT, and a
 * successful add_t reply shows a toast. The fields page, mIsHaveData, mMap, name and code carry
 * state between these asynchronous steps.
 */
package com.dalrebex.sdd.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import com.dalrebex.sdd.page.adapter.InviteFriendsQQAdapter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友 添加的是QQ好友
 */
public class InviteFriendsQQ extends BaseActivity {

	private ListView mList = null;
	private View loadMore = null;// loadMore view
	private ProgressBar comment_progressbar = null;
	private int reqnum = 10;// 每页拉取的条数
	private int page = 1;// 当前页码

	/**
	 * Every message first hides the refresh indicator and the footer spinner, whatever its code.
	 * Code 0 and other unlisted values therefore act only as a signal to stop loading. Code 1
	 * toasts the string in obj, 2 shows the network error, 3 appends the fetched page, and 4 and 5
	 * drive the invite chain.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			delRefresh();
			comment_progressbar.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 1:
				String str = (String) msg.obj;

				Toast.makeText(getApplication(), str, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(getApplication(), "网络请求异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:

				// mMap holds the page parsed by BaseApiListener. page advances only after a
				// non-empty page is shown, so a failed or empty reply leaves the next request at
				// the same startindex.
				inviteFriendsQQAdapter.addItemList(mMap);
				inviteFriendsQQAdapter.notifyDataSetInvalidated();

				page++;
				break;

			case 4:
				
				// The old code is cleared and the fan's name is stored because addT, reached later
				// through message 5, reads the code field rather than taking it as an argument.
				code = "";
				name = (String) msg.obj;
				asynCreateCode();
				break;
				
			case 5:
				// name was stored by case 4, and code was set by asynCreateCode's reply just
				// before that reply posted this message.
				addT(name);
				break;

			default:
				break;
			}
		}
	};

	private List<Map<String, Object>> mMap = null;
	/**
	 * Set from the hasnext flag of each fans-list reply. The scroll listener loads another page
	 * only while this is true.
	 */
	private boolean mIsHaveData = false;// 是否还有更多数据

	private DisplayImageOptions options;
	private BaseApplication mApplication;
	private Tencent mTencent;
	private InviteFriendsQQAdapter inviteFriendsQQAdapter;
	private String code = "";// 注册码
	private String name = "";//最后一个邀请的QQ用户

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.invite_friends_qq);
		mApplication = (BaseApplication) getApplication();
		findBaseTopViewById();
		initDisplayImageOptions();
		// If this is null, getFansList and addT only show a login toast and send no request.
		mTencent = getTencent();
		initView();
		initList();
		
		// page is 1 here, so the first request starts at index 0.
		getFansList();// 获取QQ好友信息
	}

	private void initDisplayImageOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_avatar) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.user_avatar) // image连接地址为空时
				.cacheInMemory() // 加载图片时会在内存中加载缓存
				.cacheOnDisc() // 加载图片时会在磁盘中加载缓存
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型
	}

	private void initView() {

		voices_flip.setImageResource(R.drawable.head_back);
		voices_menu.setVisibility(View.INVISIBLE);
		voices_topic_text.setText("邀请好友");
		voices_flip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		loadMore = LayoutInflater.from(this).inflate(
				R.layout.message_item_loadmore, null);
		comment_progressbar = (ProgressBar) loadMore
				.findViewById(R.id.comment_progressbar);

	}

	private void initList() {

		mList = (ListView) this.findViewById(R.id.list);
		// Adding the footer before setAdapter works on every Android version, because older
		// versions throw if a footer is added after an adapter is set.
		mList.addFooterView(loadMore);
		// The adapter gets the same handler, so it can post messages into the switch above.
		inviteFriendsQQAdapter = new InviteFriendsQQAdapter(mApplication, this,
				this, options, imageLoader, handler);
		mList.setAdapter(inviteFriendsQQAdapter);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// getCount includes the footer, so this is true only when the footer is on
					// screen. mIsHaveData starts false, so no scroll loading happens until the
					// first page reports more data. A visible footer spinner means a page is
					// still loading.
					if (mList.getLastVisiblePosition() == (mList.getCount() - 1)
							&& mIsHaveData
							&& comment_progressbar.getVisibility() != View.VISIBLE) {

						// Jumping to the end keeps the newly shown spinner on screen while the
						// next page loads.
						mList.setSelection(mList.getCount()); // 定位脚部
						comment_progressbar.setVisibility(View.VISIBLE);
						getFansList();// 取得粉丝信息列表
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/*获取邀请码*/
	private void asynCreateCode() {
		
		// On a reply with state "0" and a body, the listener stores the code and posts message 5.
		// A non-zero state toasts the server's message. A null bean or a null body posts 0, which
		// only stops the loading indicators.
		RequestListener<Resp<Map<String, Object>>> requestListener = new RequestListener<Resp<Map<String, Object>>>() {

			@Override
			public void onStart() {
				showRefresh();
			}

			@Override
			public void onComplete(Resp<Map<String, Object>> bean) {

				if (bean != null) {
					if (bean.getState().equals("0")) {
						Map<String, Object> map = bean.getBody();
						if (map != null) {
							code = String.valueOf(map.get("code"));
							handler.sendEmptyMessage(5);// 发表邀请微博
						} else {
							handler.sendEmptyMessage(0);
						}
						
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
						
					}
				} else {
					handler.sendEmptyMessage(0);
				}

			}

			@Override
			public void onFailure(int failureState) {

				// asyncError becomes the network toast and jsonError the parse toast. Any other
				// failureState posts no message.
				if (RequestListener.asyncError == failureState) {
					handler.sendEmptyMessage(2);

				} else if (RequestListener.jsonError == failureState) {
					handler.sendMessage(handler.obtainMessage(1, "json数据转换异常,请重试"));
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("size", "1");
		mApplication.baseAsyncHandle.asynCreateCode(params, requestListener);

	}
	
	// 获取自己的粉丝列表
	private void getFansList() {

		if (null != mTencent) {
			showRefresh();
			Bundle params = new Bundle();
			params.putString("format", "json");
			// 分页请求用,一页请求数量
			params.putString("reqnum", String.valueOf(reqnum));

			// 分页请求用,起始数量
			params.putString("startindex", String.valueOf(reqnum * (page - 1)));
			// startindex is reqnum*(page-1), so with reqnum 10, page 3 asks from index 20. The
			// reply goes to BaseApiListener with scope get_fanslist.
			mTencent.requestAsync("relation/get_fanslist", params, "GET",
					new BaseApiListener("get_fanslist", false), null);
		} else {
			Toast.makeText(getApplication(), "请登录后再继续操作",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	// 发表一条微博
	private void addT(String name) {

		if (null != mTencent) {
			showRefresh();
			Bundle params = new Bundle();
			// The text mentions the fan as @name and appends the code field, which
			// asynCreateCode's reply must already have set.
			params.putString("content", "@" + name+" 试试这个APP，若能看破，便是神谕 ! 邀请码："+code+" http://invite-app.example");

			mTencent.requestAsync("t/add_t", params, "POST",
					new BaseApiListener("add_t", false), null);
		} else {
			Toast.makeText(getApplication(), "请登录后再继续操作",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 所有OpenAPI的请求回调基类。 该类声明了各种回调的处理，只需处理必须的回到即可。
	 * 
	 */
	private class BaseApiListener implements IRequestListener {
		/**
		 * mScope selects how onComplete reads a reply. It must equal get_fanslist or add_t
		 * exactly, or a successful reply posts nothing and the loading indicators stay up.
		 */
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			super();
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response, Object state) {
			// doComplete runs first for every reply, so the re-auth check also sees failed calls.
			// It does not stop the parsing below.
			doComplete(response, state);
			try {

				int retCode = response.getInt("ret");

				if (retCode == 0) {

					if (mScope.equals("get_fanslist")) {// 获取用户好友列表
						JSONObject data = response.getJSONObject("data");
						if (data != null) {
							// A hasnext of 0 sets mIsHaveData to true, and any other value sets it
							// to false. The scroll listener reads this to decide whether to load
							// again.
							int hasnext = data.getInt("hasnext");
							if (hasnext == 0) {
								mIsHaveData = true;// 数据未加载完毕
							} else {
								mIsHaveData = false;
							}
							// 确认返回数据中包含info列表
							data.getJSONArray("info");

							// getJSONArray above throws JSONException when info is missing or is
							// not an array, which ends in the parse toast. The whole data object
							// is then read again through Jackson into plain maps and lists, so the
							// adapter receives Map items. The cast assumes info holds JSON
							// objects.
							ObjectMapper objectMapper = new ObjectMapper();

							HashMap<String, Object> sMap = objectMapper
									.readValue(data.toString(), HashMap.class);

							mMap = (List<Map<String, Object>>) sMap.get("info");

							// An empty page posts 0, which only stops loading, and page stays the
							// same.
							if (mMap != null && mMap.size() > 0) {
								handler.sendEmptyMessage(3);
							} else {

								handler.sendEmptyMessage(0);
							}

						}
						
					}else if (mScope.equals("add_t")) {//发表一条微博
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = "邀请成功";
						handler.sendMessage(msg);
						
					}

				} else {
					// getString throws JSONException when msg is absent, and the catch below turns
					// that into the parse toast. Only the exact text "get no fans" gets its own
					// toast, and other errors just stop loading.
					String msg = response.getString("msg");
					if (msg.equals("get no fans")) {
						Message msg2 = handler.obtainMessage();
						msg2.what = 1;
						msg2.obj = "没有好友信息";
						handler.sendMessage(msg2);
					} else {
						handler.sendEmptyMessage(0);
					}

				}

			} catch (JSONException e) {
				// Each parse failure, whether from org.json or Jackson, ends in the same toast,
				// and the handler also stops loading.
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, "json数据转换异常,请重试"));
			} catch (JsonParseException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, "json数据转换异常,请重试"));
			} catch (JsonMappingException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, "json数据转换异常,请重试"));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, "json数据转换异常,请重试"));
			}
		}

		// 当QQ用户授权信息修改或者过期并返回错误(100030),需要提示用户"重新授权"
		protected void doComplete(JSONObject response, Object state) {
			try {
				// getInt throws if ret is missing, and in that case the catch logs the raw
				// response instead.
				if (response.getInt("ret") == 100030) {
					if (mNeedReAuth) {
						Runnable r = new Runnable() {
							public void run() {
								mTencent.reAuth(InviteFriendsQQ.this, mScope,
										new BaseUiListener());
							}
						};
						// reAuth shows UI, so it is posted to the main thread, because this
						// callback can run on the SDK's worker thread.
						InviteFriendsQQ.this.runOnUiThread(r);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("toddtest", response.toString());
			}

		}

		@Override
		public void onIOException(IOException e, Object state) {
			System.out.println("IRequestListener.onIOException:"
					+ e.getMessage());
			// Every transport failure below maps to message 2, the network toast. The handlers
			// differ only in what they print.
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			System.out.println("IRequestListener.onMalformedURLException " + e.toString());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			System.out.println("IRequestListener.onJSONException:"
					+ e.getMessage());
			handler.sendMessage(handler.obtainMessage(1, "json数据转换异常,请重试"));
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			System.out.println("IRequestListener.onConnectTimeoutException:"
					+ e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			System.out.println("IRequestListener.SocketTimeoutException:"
					+ e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			System.out.println("IRequestListener.onUnknowException:"
					+ e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			System.out.println("IRequestListener.HttpStatusException:"
					+ e.getMessage());
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e,
				Object state) {
			System.out
					.println("IRequestListener.onNetworkUnavailableException:"
							+ e.getMessage());// 网络异常
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Receives the result of reAuth. It only prints the outcome, and doComplete is an empty hook
	 * that subclasses can override.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			System.out.println("onComplete  " + response.toString());
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			System.out.println("onError:" + "  code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			System.out.println("onCancel");
		}
	}
}
