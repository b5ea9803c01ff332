/*
 * Gives subclasses a common base: a shared image loader whose shutdown depends on saved state,
 * lookups and refresh animations for the header views, and factories for the QQ and WeChat SDK
 * clients. Subclasses call setContentView and then findBaseTopViewById before using the header
 * fields or calling showRefresh and delRefresh.
 */
package com.dalrebex.sdd.page;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.util.Constant;
import com.dalrebex.sdd.util.ProgramSetting;

public abstract class BaseActivity extends Activity {


    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * This flag is set by onSaveInstanceState or setImageLoader. While it is true, onDestroy
     * leaves the loader running, since the loader has been handed to BaseApplication.
     */
    private boolean instanceStateSaved;

    // 腾讯QQ登录
    private Tencent mTencent = null;
    /**
     * 基础控件信息
     */
    public LinearLayout voices_menu_refresh_lay = null;
    public ImageView voices_flip = null;
    public TextView voices_topic_text = null;
    public ImageView voices_menu = null;
    public ImageView voices_menu_refresh = null;

    private Dialog showDialog = null;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
        ((BaseApplication) getApplication()).imageLoader = imageLoader;
    }


    /**
     * Performs the same hand-off as onSaveInstanceState, for callers that need the loader kept
     * alive without a state save.
     */
    public void setImageLoader() {
        instanceStateSaved = true;
        ((BaseApplication) getApplication()).imageLoader = imageLoader;
    }

    public void findBaseTopViewById() {
        voices_flip = (ImageView) findViewById(R.id.voices_flip);
        voices_topic_text = (TextView) findViewById(R.id.voices_topic_text);
        voices_menu = (ImageView) findViewById(R.id.voices_menu);
        voices_menu_refresh_lay = (LinearLayout) findViewById(R.id.voices_menu_refresh_lay);
        voices_menu_refresh = (ImageView) findViewById(R.id.voices_menu_refresh);
    }

    /**
     * 执行刷新命令
     */
    public void showRefresh() {
        // The layout is made VISIBLE before the animations start, since an animation on a hidden
        // view is not shown. The icon gets the rotate animation while the layout slides in.
        voices_menu_refresh_lay.setVisibility(View.VISIBLE);
        voices_menu_refresh_lay.startAnimation(AnimationUtils.loadAnimation(
                BaseActivity.this, R.anim.bg_ioc_down_out));
        voices_menu_refresh.startAnimation(AnimationUtils.loadAnimation(
                BaseActivity.this, R.anim.rotate));
    }

    /**
     * 取消刷新命令
     */
    public void delRefresh() {
        // INVISIBLE rather than GONE keeps the layout's space in the header, so the surrounding
        // views do not shift when refreshing ends.
        voices_menu_refresh_lay.setVisibility(View.INVISIBLE);
        voices_menu_refresh_lay.startAnimation(AnimationUtils.loadAnimation(
                BaseActivity.this, R.anim.bg_ioc_up_in));
    }

    /**
     * 获取qq腾讯
     */
    public Tencent getTencent() {

        // The client is built lazily from stored preferences. Only a non-zero expiry later than
        // the current time, with both access token and openid saved, yields an instance. For
        // example, exptime 0, or an expiry already in the past, returns null.
        if (mTencent == null) {
            Long exptime = ProgramSetting.getPreference(this).getLong(
                    Constant.QQ_EXP_TIME, 0);
            if (exptime != 0) {
                if (exptime - System.currentTimeMillis() > 0) {
                    String access_token = ProgramSetting.getPreference(this)
                            .getString(Constant.QQ_ACCESS_TOKEN, null);
                    String openid = ProgramSetting.getPreference(this)
                            .getString(Constant.QQ_OPENID, null);

                    if (access_token != null && openid != null) {
                        mTencent = Tencent.createInstance(Constant.QQ_OPEN_APPID,
                                this);
                        mTencent.setOpenId(openid);
                        // The stored expiry value is passed through unchanged, converted to a
                        // string.
                        mTencent.setAccessToken(access_token, "" + exptime);
                    }
                }
            }
        } else {
            // An existing instance is dropped once its session is invalid or it has no openid.
            // This call then returns null, and the next call tries to rebuild it from preferences.
            boolean ready = mTencent.isSessionValid()
                    && mTencent.getOpenId() != null;
            if (!ready)
                mTencent = null;
        }

        return mTencent;
    }

    /**
     * 获取微信
     */
    public IWXAPI getIWXAPI() {
        // A new client is created and registered on every call; nothing is cached in a field.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
    }
    
    
    @Override
    protected void onDestroy() {
        if (!instanceStateSaved) {
            imageLoader.stop();
        }
	
		super.onDestroy();
	}


}
