/*
 * Backs a list of comment rows, each a map read by key, and binds each row to a name, a relative
 * time and the comment text. Rows of type "2" marked anonymous show a fixed anonymous label
 * instead of the nickname. The delete button appears only on type "2" rows written by the
 * logged-in user. It opens a bottom confirmation popup, and confirming calls delCommentInfo, which
 * sends the delete request and reports every outcome to the caller's handler. The adapter does not
 * remove the row after a successful delete itself; the success message carries the row position
 * for the handler.
 */
package com.dalrebex.sdd.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.RequestListener;
import com.dalrebex.sdd.form.Resp;
import com.dalrebex.sdd.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThinkCommentAdapter extends BaseAdapter {

	private List<Map<String, Object>> mMap = null;

	private Context mContext;

	private Activity mActivity;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	private BaseApplication mApplication;
	/**
	 * Caller's handler, which receives all of delCommentInfo's codes: 5 on start, 2 on asyncError
	 * or a null response, 3 on jsonError, 1 with a server message, and 6 with the position on
	 * success.
	 */
	private Handler handler;
	public ThinkCommentAdapter(BaseApplication mApplication, Context mContext,Activity mActivity, DisplayImageOptions options,ImageLoader imageLoader,Handler handler) {
		mMap = new ArrayList<Map<String, Object>>();
		this.mContext = mContext;
		this.mApplication = mApplication;
		this.mActivity = mActivity;
		this.options = options;
		this.imageLoader = imageLoader;
		this.handler = handler;

	}

	public void addItem(Map<String, Object> product) {
		this.mMap.add(product);
	}

	/**
	 * Inserting at 0 shifts every existing position, and so every item id, by one.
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

		return position;
	}
	
	public void clearList() {
		this.mMap.clear();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Map<String, Object>> getAdapterList() {
		return this.mMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.think_info_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.think_user_info = (RelativeLayout) convertView
					.findViewById(R.id.think_user_info);
			viewHolder.comment_user_name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			viewHolder.comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.comment_del = (Button) convertView
					.findViewById(R.id.comment_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> mapInfo = this.mMap.get(position);
		
		final String anonymity =  String.valueOf(mapInfo.get("anonymity"));
		
		// The anonymous label appears only when type is "2" and anonymity is "1". Example: type
		// "2" with anonymity "0" shows nick_name, and so does any other type whatever its
		// anonymity.
		if(String.valueOf(mapInfo.get("type")).equals("2") && anonymity.equals("1")){
			viewHolder.comment_user_name.setText("匿名");
		}else{
			viewHolder.comment_user_name.setText(String.valueOf(mapInfo.get("nick_name")));
			// experience is read only for named rows. It must be an Integer, or the unboxing or
			// the cast fails.
			int experience  = (Integer) mapInfo.get("experience");
			if(experience >= mApplication.EXPERIENCE){
				viewHolder.comment_user_name.setTextColor(mContext.getResources().getColor(R.color.avatar_name));
			}else{
				viewHolder.comment_user_name.setTextColor(mContext.getResources().getColor(R.color.avatar_name_old));
			}
		}
		// The time text comes from DateUtil.getDistanceTime, given in_time and the current system
		// time, both as strings.
		String time = DateUtil.getDistanceTime(String.valueOf(mapInfo.get("in_time")),DateUtil.getSysDateTime());
		viewHolder.comment_time.setText(""+time);
		viewHolder.comment_content.setText(String.valueOf(mapInfo.get("cont")));
		
		// All three checks must pass. A logged-out user, another comment type or another author's
		// comment hides the button. The else branch hides it again because the view may be
		// recycled from a row that showed it.
		if(mApplication.sessionUser.getLoginState() && String.valueOf(mapInfo.get("type")).equals("2") && mApplication.sessionUser.getCurrentLoginId().equals(String.valueOf(mapInfo.get("userId"))) ){

			viewHolder.comment_del.setVisibility(View.VISIBLE);
			viewHolder.comment_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除评论
		    		View PopupViewDel = LayoutInflater.from(mContext).inflate(R.layout.pop_del_think, null);
					// A new popup is built on each tap. The true argument makes it focusable, so
					// it takes input ahead of the list.
					final PopupWindow popupWindowDel = new PopupWindow(PopupViewDel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popupWindowDel.setFocusable(true);
					popupWindowDel.setOutsideTouchable(true);
					popupWindowDel.update();
					popupWindowDel.setBackgroundDrawable(new BitmapDrawable());
					
					popupWindowDel.setAnimationStyle(R.style.ModePopupdownAnimation);
					if (popupWindowDel.isShowing()) popupWindowDel.dismiss(); else { popupWindowDel.showAtLocation(v, Gravity.BOTTOM, 0, 0); }
					
					
					TextView txt_message = (TextView) PopupViewDel.findViewById(R.id.txt_message);
					
					txt_message.setText("删除当前叨叨");
					
					
					// Confirm dismisses the popup before sending the delete. The id and position
					// are those captured when the row was bound.
					Button but_ok = (Button)PopupViewDel.findViewById(R.id.but_ok);
					but_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popupWindowDel.isShowing()) {
								popupWindowDel.dismiss();
							} 
							delCommentInfo(String.valueOf(mapInfo.get("id")),position);
						}
					});
					Button but_cancel = (Button)PopupViewDel.findViewById(R.id.but_cancel);
					but_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (popupWindowDel.isShowing()) {
								popupWindowDel.dismiss();
							} 
						}
					});
					
					

				}
			});
	    	
		}else{
			viewHolder.comment_del.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout think_user_info = null;
		TextView comment_user_name = null;
		TextView comment_time = null;
		TextView comment_content = null;
		Button comment_del = null;
	}
	
	/**
	 * cid is sent as given, with no emptiness check; a row without an id yields the text "null"
	 * from String.valueOf.
	 */
	private void delCommentInfo(final String cid,final int position){
		RequestListener<Resp<Map<String,Object>>> listener = new RequestListener<Resp<Map<String,Object>>>(){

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
			public void onComplete(Resp<Map<String,Object>> bean) {
				if (bean != null) {
					if (bean.getState().equals("0")) {
						Message msg = handler.obtainMessage();
						msg.what = 6;
						// msg.obj holds the bind-time position boxed as an Integer, not the row
						// map itself.
						msg.obj = position;
						handler.sendMessage(msg);
					}else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean.getMessage();
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		};
		RequestParams params = new RequestParams();
		// uid carries the current login id, and cid carries the comment id.
		params.put("uid", mApplication.sessionUser.getCurrentLoginId());
		params.put("cid", cid);
		mApplication.baseAsyncHandle.asyncDelComment(params,listener);
	}
}
