/*
 * Binds a list of post maps to rows of tag_all_think_item, one map per row, read by keys such as
 * anonymity, username, experience, publishTime, cont and imgUrl. Callers fill or reorder the
 * backing list through the add, remove and clear methods and then call notifyDataSetChanged
 * themselves, since none of those methods does. getView reuses rows through a ViewHolder stored as
 * the view tag. It shows either the poster's avatar, name and level colour or an anonymous
 * placeholder, then the relative time, the text and an optional picture. Tapping the avatar opens
 * TagUserInfo and tapping the picture opens ImageShow, each with its own transition.
 */
package com.dalrebex.sdd.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;
import com.dalrebex.sdd.page.ImageShow;
import com.dalrebex.sdd.page.TagUserInfo;
import com.dalrebex.sdd.util.ActivityAnimationUtil;
import com.dalrebex.sdd.util.DateUtil;
import com.dalrebex.sdd.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllThinkListAdapter extends BaseAdapter {
    private Context mContext;
	private List<Map<String, Object>> mMap=null;
    private BaseApplication mApplication;
    private Activity mActivity;
	private DisplayImageOptions optionsAvatar;
	private DisplayImageOptions optionsImage;
	private ImageLoader imageLoader;
	private Handler handler;

    /**
     * The ImageLoader and both option sets come from the caller: optionsAvatar is used for the
     * poster's photo and optionsImage for the post picture.
     */
    public AllThinkListAdapter(BaseApplication baseApplication,Context context, Activity activity
    		,DisplayImageOptions optionsAvatar,DisplayImageOptions optionsImage
    		,ImageLoader imageLoader
    		,Handler handler
    		) {
        this.mMap = new ArrayList<Map<String, Object>>();
        this.mContext = context;
        this.mApplication = baseApplication;
        this.mActivity = activity;
        this.optionsAvatar=optionsAvatar;
        this.optionsImage=optionsImage;
        this.imageLoader=imageLoader;
        this.handler=handler;
    }

    public void addItem(final Map<String, Object> product) {
        mMap.add(product);
    }
    /**
     * Inserting at index 0 moves every existing item down one place, so earlier positions, and the
     * getItemId values built from them, change.
     */
    public void addTopItem(final Map<String, Object> product) {
        mMap.add(0,product);
    }
    /**
     * Removes by position; an index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
     */
    public void remove(int index) {    
    	mMap.remove(index);
    }
    public void addItemList(List<Map<String, Object>> subList) { 
        mMap.addAll(subList);
    }
    
	public int getCount() {
		return mMap.size();
	}

	public Map<String, Object> getItem(int position) {
		return mMap.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void clearList() {
    	mMap.clear();
	}
	/**
	 * Returns the backing list itself, so changes made through it reach the adapter once
	 * notifyDataSetChanged is called.
	 */
	public List<Map<String, Object>> getAdapterList() {
		return mMap;
	}
	
	/**
	 * Holds a row's child views, looked up once when the row is inflated, so a reused row skips
	 * findViewById.
	 */
	class ViewHolder {
		RelativeLayout think_user_info=null;
		ImageView think_list_avatar=null;
		Button think_list_avatar_btn=null;
		
	 	TextView think_list_name=null;
 		TextView think_list_time=null;
	 	TextView think_list_content=null;
	 	ImageView think_list_image=null;
	 }
	
 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // convertView is null only when there is no row to reuse; a reused row still shows its
        // previous item, so every view below must be set again for the new item.
        if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tag_all_think_item, parent, false);
			holder = new ViewHolder();
			holder.think_user_info=(RelativeLayout)convertView.findViewById(R.id.think_user_info);
			holder.think_list_avatar=(ImageView)convertView.findViewById(R.id.think_list_avatar);
			holder.think_list_avatar_btn=(Button)convertView.findViewById(R.id.think_list_avatar_btn);
			
			holder.think_list_name=(TextView)convertView.findViewById(R.id.think_list_name);
			holder.think_list_content=(TextView)convertView.findViewById(R.id.think_list_content);
			holder.think_list_time=(TextView)convertView.findViewById(R.id.think_list_time);
			holder.think_list_image=(ImageView)convertView.findViewById(R.id.think_list_image);
			
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> mapInfo = mMap.get(position);
        // 1 marks an anonymous post
        if((Integer) mapInfo.get("anonymity")!=1){
        	holder.think_user_info.setVisibility(View.VISIBLE);
        	// Concatenating with "" turns a missing headimg into the text "null" instead of a null
        	// URL.
        	String imageUrl = mapInfo.get("headimg")+"";
        	imageLoader.displayImage(imageUrl, holder.think_list_avatar, optionsAvatar);
        	holder.think_list_avatar_btn.setEnabled(true);
			// A new listener is attached on each bind and captures this call's mapInfo, so a
			// reused row opens the user of the item it now shows.
			holder.think_list_avatar_btn
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, TagUserInfo.class);
					// 设置Activity的切换效果
					ActivityAnimationUtil.setAnimation(
							R.anim.bg_slide_right_in, R.anim.no_anim);
					Bundle bundle = new Bundle();
					// 看客用户Id
					bundle.putString("lookuid", mapInfo.get("userId")
							+ "");
					intent.putExtra("bundle", bundle);
					// The cast below needs mContext to be an Activity; the transition is
					// overridden right after startActivity so that it applies to this launch.
					mContext.startActivity(intent);
					((Activity) mContext)
							.overridePendingTransition(
									R.anim.bg_slide_right_in,
									R.anim.no_anim);
				}
			});
			holder.think_list_name.setText(mapInfo.get("username")+"");
			// experience must also be an Integer. Posters at or above the application's EXPERIENCE
			// threshold get avatar_name, others avatar_name_old: with a threshold of 100, 100 gets
			// avatar_name and 99 gets avatar_name_old.
			int experience = (Integer) mapInfo.get("experience");
			if (experience >= mApplication.EXPERIENCE)
	 			holder.think_list_name
						.setTextColor(mContext.getResources().getColor(
								R.color.avatar_name));
	 		else
	 			holder.think_list_name
						.setTextColor(mContext.getResources().getColor(
								R.color.avatar_name_old));
        }else{
        	holder. think_list_name.setText("匿名");
        	holder. think_list_avatar.setImageResource(R.drawable.anonymous_avatar);
        	// The profile button of a reused row would still open the earlier row's user.
        	holder. think_list_avatar_btn.setEnabled(false);
        }
        // The publish time is passed as text together with the current system time, and the
        // returned distance string is shown unchanged.
        String time= DateUtil.getDistanceTime(mapInfo.get("publishTime")+"", DateUtil.getSysDateTime());
    	holder. think_list_time.setText(""+time);
    	holder. think_list_content.setText(mapInfo.get("cont")+"");
    	
    	String imgUrl = mapInfo.get("imgUrl")+"";
		// A row without a picture hides the image with GONE so it takes no space; because rows are
		// reused, the VISIBLE call is what brings the image back.
		if (!StringUtil.isEmpty(imgUrl)) {
			holder.think_list_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(BaseClient.getAbsoluteImageUrl(imgUrl), holder.think_list_image, optionsImage);
			holder.think_list_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ImageShow.class);
					// 设置Activity的切换效果
					ActivityAnimationUtil.setAnimation(R.anim.fade_in, R.anim.no_anim);
					Bundle bundle = new Bundle();
					// The whole item map goes into the bundle, so the cast needs the map to be a
					// Serializable type, or the tap throws ClassCastException.
					bundle.putSerializable("think_info",(Serializable) mapInfo);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.fade_in, R.anim.no_anim);
				}
			});
		} else {
			holder. think_list_image.setVisibility(View.GONE);
		}
		return convertView;
    }
	
  
   
}
