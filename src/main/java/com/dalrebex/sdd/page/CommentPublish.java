/*
 * A screen for writing a comment on the item passed in as think_info. The header save button sends
 * the text through the application's async handle when a user is logged in, and otherwise opens
 * Login. Listener callbacks are turned into codes for handler, which hides the refresh indicator
 * and then shows a toast or, on success, returns the enriched comment map as the activity result
 * under comment_info and closes. The text is capped at 200 characters by the watcher, and the
 * anonymity toggle is sent as 0 or 1.
 */
package com.dalrebex.sdd.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.util.DateUtil;
import com.dalrebex.sdd.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

public class CommentPublish extends BaseActivity {

    private BaseApplication mApplication;

    private EditText publish_content;
    private TextView publish_count;
    private LinearLayout publish_layout;
    private Button publish_albums = null;
    private Button publish_camera = null;
    private Button publish_anonymous = null;

    private DisplayImageOptions optionsScene;

    private Drawable icon_anonymous;
    private Drawable icon_anonymous_select;

    String cont = "";
    /**
     * This flag holds 0 or 1; it is flipped by publish_anonymous and sent as the anonymity
     * parameter.
     */
    int anonymous = 0;

    private Map<String, Object> mapInfo = null;
    private Map<String, Object> scene = null;

    /**
     * The handler is bound to the looper of the thread that constructs the activity, and listener
     * callbacks post here so that toasts and finish run there. The codes are: 1 for a server
     * message, 2 for a network failure or null response, 3 for a JSON error, and 4 for success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every handled message first ends the refresh animation started by the listener's
            // onStart, before its case runs.
            delRefresh();
            switch (msg.what) {
                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();

                    break;
                case 2:
                    Toast.makeText(getApplication(), "网络请求异常,请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplication(), "json数据转换异常,请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplication(), "发布成功", Toast.LENGTH_SHORT).show();
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // The cast succeeds only if the map's runtime class implements Serializable.
                    // The launching screen receives the map in the "bundle" extra under
                    // comment_info.
                    bundle.putSerializable("comment_info", (Serializable) map);

                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);

                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_publish);
        mApplication = (BaseApplication) getApplication();

        // think_info must be present, because asynAddComment reads its id. When the bundle extra
        // is absent, both maps stay null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mapInfo = (Map<String, Object>) bundle.getSerializable("think_info");
            scene = (Map<String, Object>) bundle.getSerializable("scene_info");
        }

        initDisplayImageOptions();

        findBaseTopViewById();
        findViewById();
        setViewInfo();
        setListener();
    }

    /**
     * 初始化图片配置信息
     */
    private void initDisplayImageOptions() {

        optionsScene = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * 查找控件
     */
    private void findViewById() {

        publish_content = (EditText) findViewById(R.id.publish_content);
        publish_count = (TextView) findViewById(R.id.publish_count);
        publish_layout = (LinearLayout) findViewById(R.id.publish_layout);
        publish_albums = (Button) findViewById(R.id.publish_albums);
        publish_camera = (Button) findViewById(R.id.publish_camera);
        publish_anonymous = (Button) findViewById(R.id.publish_anonymous);
    }

    /**
     * 设置视图数据
     */
    private void setViewInfo() {

        voices_topic_text.setText("添加评论");
        voices_flip.setImageResource(R.drawable.head_back);
        voices_menu.setImageResource(R.drawable.head_save);

        icon_anonymous = getResources().getDrawable(R.drawable.anonymous);
        icon_anonymous_select = getResources().getDrawable(R.drawable.anonymous_select);

        // setCompoundDrawables draws nothing for a drawable without bounds, so both icons get
        // their minimum size here before the toggle uses them.
        icon_anonymous.setBounds(0, 0, icon_anonymous.getMinimumWidth(), icon_anonymous.getMinimumHeight());
        icon_anonymous_select.setBounds(0, 0, icon_anonymous_select.getMinimumWidth(),
                icon_anonymous_select.getMinimumHeight());
    }

    /**
     * 设置监听
     */
    private void setListener() {

        voices_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        voices_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the user is not logged in, Login slides up and nothing is sent; the typed
                // text stays in the field for a later tap.
                if (!mApplication.sessionUser.getLoginState()) {

                    Intent intent = new Intent();
                    intent.setClass(CommentPublish.this, Login.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bg_slide_up_in, R.anim.no_anim);
                } else {

                    // The text is read only when saving, into cont, which asynAddComment then
                    // sends.
                    cont = publish_content.getText().toString();

                    if (!StringUtil.isEmpty(cont)) {
                        asynAddComment();
                    } else {
                        Toast.makeText(getApplication(), "请输入内容", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 监听文本框获取文本
        publish_content.addTextChangedListener(new TextWatcher() {

            // Holds the text from onTextChanged so afterTextChanged can measure how far it exceeds
            // 200 characters.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                // The counter first shows the raw length, for example 201 after an overlong input.
                // The nested watcher calls fired by the delete then overwrite it with 200.
                publish_count.setText(String.valueOf(number));
                selectionStart = publish_content.getSelectionStart();
                selectionEnd = publish_content.getSelectionEnd();

                // 超过200字时删除刚输入的字符
                if (temp.length() > 200) {
                    // Removes the excess just typed or pasted before the cursor, all at once. For
                    // example, with 201 characters and the cursor at 50, index 49 is deleted.
                    s.delete(selectionStart - (temp.length() - 200), selectionEnd);
                    // The delete fires this watcher again, which stores the cursor after the
                    // deletion in selectionEnd. setText moves the cursor, so it is restored
                    // afterwards.
                    int tempSelection = selectionEnd;
                    publish_content.setText(s);

                    publish_content.setSelection(tempSelection);
                }
            }
        });

        publish_anonymous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The icon, text colour and flag change together, so the button shows the value
                // that will be sent.
                if (anonymous == 0) {
                    publish_anonymous.setCompoundDrawables(icon_anonymous_select, null, null, null);
                    publish_anonymous.setTextColor(getResources().getColor(R.color.anonymous));
                    anonymous = 1;
                } else {
                    publish_anonymous.setCompoundDrawables(icon_anonymous, null, null, null);
                    publish_anonymous.setTextColor(getResources().getColor(R.color.white));
                    anonymous = 0;
                }
            }
        });
    }

    /**
     * 添加评论
     */
    private void asynAddComment() {

        // onStart touches views directly, while the other callbacks only post codes to handler.
        final RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

            @Override
            public void onStart() {
                showRefresh();
            }

            @Override
            public void onFailure(int failureState) {
                // A failure code other than asyncError or jsonError sends nothing, so the refresh
                // indicator is not hidden for it.
                if (RequestListener.asyncError == failureState) {
                    handler.sendEmptyMessage(2);
                } else if (RequestListener.jsonError == failureState) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onComplete(Resp<Map<String, Object>> bean) {

                if (bean != null) {
                    // State "0" is the success case; any other state shows the server's message
                    // through code 1.
                    if (bean.getState().equals("0")) {

                        Map<String, Object> map = bean.getBody();
                        // Locally known values are added to the server's body, so the returned map
                        // also carries the author's nick name and experience, the current time and
                        // type 2.
                        map.put("nick_name", mApplication.sessionUser.getSessionUser().getNickName());
                        map.put("in_time", DateUtil.getSysDateTime());
                        map.put("experience", mApplication.sessionUser.getSessionUser().getExperience());
                        map.put("type", 2);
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
                    // A null response is reported the same way as a network error.
                    handler.sendEmptyMessage(2);
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put("uid", mApplication.sessionUser.getCurrentLoginId());
        // tid is the id entry of think_info; String.valueOf turns a missing id into the text
        // "null".
        params.put("tid", String.valueOf(mapInfo.get("id")));

        params.put("cont", cont);
        params.put("anonymity", String.valueOf(anonymous));

        // The request goes through the application-wide handle, which receives the listener above.
        mApplication.baseAsyncHandle.asynAddComment(params, listener);
    }

    @Override
    public void finish() {
        super.finish();
        // The screen being returned to has no enter animation, while this one slides out to the
        // left.
        overridePendingTransition(0, R.anim.bg_slide_left_out);
    }


}
