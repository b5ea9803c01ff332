/*
 * Lists QQ friends as rows of invite_friends_qq_item, with an avatar loaded from the head URL and
 * the nick as the shown name. Tapping invite does no work here. It hands the friend's name value,
 * as a message with what set to 4, to the Handler given at construction, and the handler's owner
 * acts on it. Changes to the list made through the add, remove and clear methods need a following
 * notifyDataSetChanged from the caller.
 */
package com.dalrebex.sdd.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class  InviteFriendsQQAdapter extends BaseAdapter{
    private Context mContext;
	private List<Map<String, Object>> mMap=null;
    private BaseApplication mApplication;
    private Activity mActivity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Handler handler;

    public InviteFriendsQQAdapter(BaseApplication baseApplication,Context context, Activity activity
    		,DisplayImageOptions options
    		,ImageLoader imageLoader
    		,Handler handler
    		) {
        this.mMap = new ArrayList<Map<String, Object>>();
        this.mContext = context;
        this.mApplication = baseApplication;
        this.mActivity = activity;
        this.options=options;
        this.imageLoader=imageLoader;
        this.handler=handler;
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

	/**
	 * Ids equal positions, so addTopItem or remove changes the id of every row that moves.
	 */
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
		ImageView avatar=null;
	 	TextView name=null;
	 	Button invite=null;
	 }
	
 
	/**
	 * Each bind sets the avatar, the name and a new listener again, because a reused row still
	 * holds the previous item's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invite_friends_qq_item, parent, false);
			holder = new ViewHolder();
			holder.avatar=(ImageView)convertView.findViewById(R.id.qq_avatar);
			holder.name=(TextView)convertView.findViewById(R.id.qq_name);
			holder.invite=(Button)convertView.findViewById(R.id.qq_invite);
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> mapInfo = mMap.get(position);
        // The avatar URL is the head value with "/100" appended, so head "a" loads "a/100", and a
        // missing head gives "null/100".
        String imageUrl = mapInfo.get("head")+"/100";
        imageLoader.displayImage(imageUrl , holder.avatar, options);
        holder.name.setText(String.valueOf(mapInfo.get("nick")));
        // The listener captures this bind's map, so a reused button sends the friend the row now
        // shows.
        holder.invite.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// obtainMessage takes a Message from the pool, already aimed at this handler;
				// sendMessage queues it, so the handler runs it later on its own looper thread
				// rather than inside this click.
				Message msg = handler.obtainMessage();
    			msg.what = 4;
    			// The payload is the name field, not the nick shown in the row, so the two can
    			// differ.
    			msg.obj = String.valueOf(mapInfo.get("name"));
    			handler.sendMessage(msg);
			}
		});
        return convertView;
    }
	
    
   
}
