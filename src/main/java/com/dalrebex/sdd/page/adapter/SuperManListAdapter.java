/*
 * Backs a list of user rows, each a map read by key, and binds each row to an avatar, a nickname
 * coloured by experience, an experience label and a follow button. Tapping the avatar opens
 * TagUserInfo for the row's id. Tapping the follow button sends a logged-out user to Login;
 * otherwise it starts a follow or unfollow request, chosen by the row's isFans value. Request
 * progress and errors go to the caller's handler, while successful results go to adapterHandler.
 * adapterHandler writes the new isFans into the row map and invalidates the list, so getView
 * rebinds the button with its new state. The row maps are shared by reference with anyone holding
 * getAdapterList or getItem results.
 */
package com.dalrebex.sdd.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.page.Login;
import com.dalrebex.sdd.page.TagUserInfo;
import com.dalrebex.sdd.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuperManListAdapter extends BaseAdapter {

    /**
     * Rows in display order. None of the mutators below notifies observers, so the list redraws
     * only after the caller calls a notify method.
     */
    private List<Map<String, Object>> mMap = null;
    private boolean show = false;
    private Context mContext;

    private Activity mActivity;

    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    private BaseApplication mApplication;

    /**
     * Caller-owned handler. It receives the request codes listed in asynAddFans, and a 0 before
     * each result that adapterHandler handles.
     */
    private Handler handler;
    public SuperManListAdapter(BaseApplication mApplication, Context mContext,
                               Activity mActivity, DisplayImageOptions options,
                               ImageLoader imageLoader, Handler handler,boolean show) {
        mMap = new ArrayList<Map<String, Object>>();
        this.mContext = mContext;
        this.mApplication = mApplication;
        this.mActivity = mActivity;
        this.options = options;
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.show = show;

    }

    public void addItem(Map<String, Object> product) {
        this.mMap.add(product);
    }

    /**
     * Inserting at index 0 shifts every existing row down one, so each earlier row's position, and
     * its id from getItemId, grows by one.
     */
    public void addTopItem(Map<String, Object> product) {
        this.mMap.add(0, product);
    }

    public void remove(int index) {
        this.mMap.remove(index);
    }

    public void addItemList(List<Map<String, Object>> subList) {
        this.mMap.addAll(subList);
    }

    @Override
    public int getCount() {
        return this.mMap.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return this.mMap.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so it does not stay with a row when rows are inserted or
        // removed.
        return position;
    }

    public void clearList() {
        this.mMap.clear();
    }

    /**
     * Returns the live list, not a copy; changes made through it act on this adapter's rows.
     */
    public List<Map<String, Object>> getAdapterList() {
        return this.mMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row view. A recycled convertView
        // already carries its ViewHolder as a tag, so every field below must be set again on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.tag_super_man_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.super_man_avatar = (ImageView) convertView
                    .findViewById(R.id.super_man_avatar);
            viewHolder.super_man_avatar_btn = (Button) convertView
                    .findViewById(R.id.super_man_avatar_btn);
            viewHolder.super_man_name = (TextView) convertView
                    .findViewById(R.id.super_man_name);
            viewHolder.super_man_exp = (TextView) convertView
                    .findViewById(R.id.super_man_exp);
            viewHolder.super_man_atten = (Button) convertView
                    .findViewById(R.id.super_man_atten);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> mapInfo = this.mMap.get(position);


        // String.valueOf turns a missing headImg into the text "null", and that text is passed to
        // the loader as the URL.
        String imageUrl = String.valueOf(mapInfo.get("headImg"));

        imageLoader.displayImage(imageUrl, viewHolder.super_man_avatar, options);

        viewHolder.super_man_name.setText(String.valueOf(mapInfo
                .get("nickName")));
        // experience must be an Integer: a missing value fails on unboxing, and any other type
        // fails the cast. Example: if EXPERIENCE were 100, experience 100 gets avatar_name and 99
        // gets avatar_name_old.
        int experience = (Integer) mapInfo.get("experience");
        if (experience >= mApplication.EXPERIENCE) {
            viewHolder.super_man_name.setTextColor(mContext.getResources()
                    .getColor(R.color.avatar_name));
        } else {
            viewHolder.super_man_name.setTextColor(mContext.getResources()
                    .getColor(R.color.avatar_name_old));
        }
        // A new listener is set on each bind because a recycled button still holds the previous
        // row's listener. mapInfo is captured, so a tap opens the row bound last.
        viewHolder.super_man_avatar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(mContext, TagUserInfo.class);
                final Bundle bundle = new Bundle();
                // The id travels as a String under lookuid inside the extra named bundle, not
                // directly on the intent.
                bundle.putString("lookuid", String.valueOf(mapInfo.get("id")));
                intent.putExtra("bundle", bundle);
                mContext.startActivity(intent);
            }
        });
        // Example: experience 250 shows the label prefix followed by 250; the value is read again
        // here, so a non-Integer would already have failed above.
        viewHolder.super_man_exp.setText("经验值 ："+mapInfo
                .get("experience"));
        viewHolder.super_man_atten.setVisibility(View.VISIBLE);
        // isFans must be an Integer. setGuanzhu treats 1 as already followed and any other value
        // as not followed.
        int attention = (Integer) mapInfo.get("isFans");

        setGuanzhu(viewHolder.super_man_atten, attention, String.valueOf(mapInfo.get("id")), position);

        return convertView;
    }

    /**
     * Sets the button's look from attention: 1 shows the unfollow background and label, any other
     * value the follow ones. It then replaces the click listener, which captures attention,
     * lookuid and position from this bind.
     */
    private void setGuanzhu(final Button user_info_atten, final int attention, final String lookuid, final int position) {
        if (attention == 1) {

            user_info_atten.setBackgroundResource(R.drawable.button_unfollow_background);
            user_info_atten.setText("取消关注");
        } else {
            user_info_atten.setBackgroundResource(R.drawable.button_follow_background);
            user_info_atten.setText("关注此人");
        }
        user_info_atten.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not bind time, so the button still shows for
                // logged-out users and redirects them.
                if (!mApplication.sessionUser.getLoginState()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, Login.class);
                    mContext.startActivity(intent);
                    // Called right after startActivity so the slide-up animation applies to the
                    // Login transition.
                    mActivity.overridePendingTransition(
                            R.anim.bg_slide_up_in, R.anim.no_anim);
                } else {
                    // attention is the value captured at bind time. adapterHandler updates "isFans" and
                    // invalidates the list, so the next bind captures the new value.
                    if (attention == 1) {
                        asynDelFans(lookuid, position);
                    } else {
                        asynAddFans(lookuid, position);
                    }
                }
            }
        });

    }

    /**
     * 关注
     *
     * @param lookuid
     */
    private void asynAddFans(final String lookuid, final int position) {
        // The row is looked up by position when the tap happens, not when the response arrives.
        final Map<String, Object> row = mMap.get(position);
        // Codes sent to the caller's handler: 5 on start, 2 for failure state 2 or a null
        // response, 3 for failure state 1, and 1 with the server message. Other failure states
        // send nothing. Codes on adapterHandler are a separate set: 5 there means the follow succeeded.
        RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(5);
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
                    // State 0 is success. State 108 goes to adapterHandler as code 4, which marks
                    // the row followed without a toast. Any other state forwards the server
                    // message to the caller as code 1.
                    if (bean.getState().equals("0")) {
                        Message msg = adapterHandler.obtainMessage();
                        msg.what = 5;
                        msg.obj = row;
                        adapterHandler.sendMessage(msg);
                    } else if (bean.getState().equals("108")) {
                        Message msg = adapterHandler.obtainMessage();
                        msg.what = 4;
                        msg.obj = row;
                        adapterHandler.sendMessage(msg);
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
        // If lookuid is reported empty, no request is made, so the listener is never used and
        // neither handler receives a message.
        if (!StringUtil.isEmpty(lookuid)) {
            RequestParams params = new RequestParams();
            // luid carries the current login id, and auid carries the tapped row's id.
            params.put("luid", mApplication.sessionUser.getCurrentLoginId());
            params.put("auid", lookuid);
            mApplication.baseAsyncHandle.asynAddFans(params, listener);
        }
    }

    /**
     * 取消关注
     *
     * @param lookuid
     */
    private void asynDelFans(final String lookuid, final int position) {
        // Same flow as asynAddFans, but success sends code 6 to adapterHandler and there is no
        // special state. Any non-zero state goes to the caller as code 1 with the server message.
        final Map<String, Object> row = mMap.get(position);
        RequestListener<Resp<Map<String, Object>>> listener = new RequestListener<Resp<Map<String, Object>>>() {

            @Override
            public void onStart() {
                handler.sendEmptyMessage(5);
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
                        Message msg = adapterHandler.obtainMessage();
                        msg.what = 6;
                        msg.obj = row;
                        adapterHandler.sendMessage(msg);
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
        // An empty lookuid skips the request and every message, as in asynAddFans.
        if (!StringUtil.isEmpty(lookuid)) {
            RequestParams params = new RequestParams();
            params.put("luid", mApplication.sessionUser.getCurrentLoginId());
            params.put("auid", lookuid);
            mApplication.baseAsyncHandle.asynDelFans(params, listener);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the adapter. The row updates and list notifications happen there. msg.obj is the row map the
     * request was made for, which stays right if the list changed meanwhile.
     */
    Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including unknown codes, first sends 0 to the caller's handler,
            // before the row is changed.
            handler.sendEmptyMessage(0);
            switch (msg.what) {
                case 6:

                    ((Map<String, Object>) msg.obj).remove("isFans");
                    ((Map<String, Object>) msg.obj).put("isFans", 0);
                    Toast.makeText(mContext, "取消关注成功", Toast.LENGTH_SHORT
                    ).show();
                    // Invalidating makes the list rebind its rows, so setGuanzhu runs again with
                    // the new isFans and flips the button's look and action.
                    notifyDataSetInvalidated();
                    break;
                case 5:
                    ((Map<String, Object>) msg.obj).remove("isFans");
                    ((Map<String, Object>) msg.obj).put("isFans", 1);
                    Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT
                    ).show();
                    notifyDataSetInvalidated();
                    break;
                // Same row update as case 5, but without the success toast.
                case 4:// 已关注过
                    ((Map<String, Object>) msg.obj).remove("isFans");
                    ((Map<String, Object>) msg.obj).put("isFans", 1);
                    notifyDataSetInvalidated();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds one row view's children, so findViewById runs once per inflated view rather than on
     * every bind.
     */
    class ViewHolder {
        ImageView super_man_avatar = null;
        Button super_man_avatar_btn = null;
        TextView super_man_name = null;
        TextView super_man_exp = null;
        Button super_man_atten = null;
    }
}
