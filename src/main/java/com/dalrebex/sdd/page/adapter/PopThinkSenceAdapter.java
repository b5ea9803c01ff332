/*
 * Shows scene choices as square tiles of pop_think_scene_item, each with an image and the title
 * from its item map. Tile size comes from the screen width passed to the constructor: on inflation
 * each image is resized so that three tiles plus 70dp of spacing fill that width. The item whose
 * id is "1" uses a bundled drawable, and every other item loads imgSmall through the shared
 * ImageLoader. Callers change the list through the add, remove and clear methods and then call
 * notifyDataSetChanged.
 */
package com.dalrebex.sdd.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.BaseClient;
import com.dalrebex.sdd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class  PopThinkSenceAdapter extends BaseAdapter{
    private Context mContext;
	private List<Map<String, Object>> mMap=null;
    private BaseApplication mApplication;
    private Activity mActivity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Handler handler;
	/**
	 * Must be in pixels, because it is combined with spacing after spacing is converted from dp to
	 * pixels.
	 */
	private int screenWidth;

    public PopThinkSenceAdapter(BaseApplication baseApplication,Context context, Activity activity
    		,DisplayImageOptions options
    		,ImageLoader imageLoader
    		,Handler handler
    		,int screenWidth
    		) {
        this.mMap = new ArrayList<Map<String, Object>>();
        this.mContext = context;
        this.mApplication = baseApplication;
        this.mActivity = activity;
        this.options=options;
        this.imageLoader=imageLoader;
        this.handler=handler;
        this.screenWidth=screenWidth;
    }

    public void addItem(final Map<String, Object> product) {
        mMap.add(product);
    }
    public void addTopItem(final Map<String, Object> product) {
        mMap.add(0,product);
    }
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
	public List<Map<String, Object>> getAdapterList() {
		return mMap;
	}
	
	class ViewHolder {
		TextView scene_name=null;
	 	ImageView scene_image=null;
	 }
	
 
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
			// The resize below happens only here, on inflation; reused rows keep their size, which
			// is the same for every row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_think_scene_item, parent, false);
			holder = new ViewHolder();
			holder.scene_name=(TextView)convertView.findViewById(R.id.scene_name);
			holder.scene_image=(ImageView)convertView.findViewById(R.id.scene_image);
			// 让每个Image的宽和高相等
			int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, mContext.getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = holder.scene_image.getLayoutParams();
			// 屏幕宽度；Image左右间距距离；Image之间距离
			params.width = (screenWidth - spacing) / 3;
			params.height = (screenWidth - spacing) / 3;
			holder.scene_image.setLayoutParams(params);
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> mapInfo = mMap.get(position);
        
        // id is compared as text, so both the Integer 1 and the String "1" match, while a missing
        // id becomes "null" and falls to the network image.
        if(String.valueOf(mapInfo.get("id")).equals("1")){
        	holder.scene_image.setImageResource(R.drawable.all_no_small);
        }else{
        	// As for the post picture in AllThinkListAdapter, imgSmall goes through
        	// BaseClient.getAbsoluteImageUrl before loading, and a missing value is passed on as
        	// "null".
        	String imageUrl = BaseClient.getAbsoluteImageUrl(String.valueOf(mapInfo.get("imgSmall")));
            imageLoader.displayImage(imageUrl, holder.scene_image, options);
        }
        holder.scene_name.setText(String.valueOf(mapInfo.get("title")));
        return convertView;
    }
	
    
   
}
