/*
 * Lists phone contacts as rows of invite_friends_phone_item, each showing phoneName and
 * phoneNumber from its item map. Tapping a row's invite button opens an SMS app addressed to that
 * number, with a fixed invitation prefilled as the message body. The backing list changes through
 * the add, remove and clear methods, and the caller then calls notifyDataSetChanged. Rows are
 * reused through a ViewHolder stored as the view tag.
 */
package com.dalrebex.sdd.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrebex.sdd.BaseApplication;
import com.dalrebex.sdd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteFriendsPhoneAdapter extends BaseAdapter {
    private Context mContext;
	private List<Map<String, Object>> mMap=null;
    private BaseApplication mApplication;
    private Activity mActivity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

    public InviteFriendsPhoneAdapter(BaseApplication baseApplication,Context context, Activity activity
    		,DisplayImageOptions options
    		,ImageLoader imageLoader
    		) {
        this.mMap = new ArrayList<Map<String, Object>>();
        this.mContext = context;
        this.mApplication = baseApplication;
        this.mActivity = activity;
        this.options=options;
        this.imageLoader=imageLoader;
    }

    public void addItem(final Map<String, Object> product) {
        mMap.add(product);
    }
    /**
     * Puts the item first and moves the rest down one place, which changes their positions and
     * ids.
     */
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
	 * Ids equal positions, so addTopItem or remove changes the id of every row it shifts.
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
		TextView number=null;
	 	TextView name=null;
	 	Button invite=null;
	 }
	
 
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invite_friends_phone_item, parent, false);
			holder = new ViewHolder();
			holder.number=(TextView)convertView.findViewById(R.id.number);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.invite=(Button)convertView.findViewById(R.id.invite);
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> mapInfo = mMap.get(position);
        // String.valueOf turns a missing name or number into the text "null".
        holder.name.setText(String.valueOf(mapInfo.get("phoneName")));
        holder.number.setText(String.valueOf(mapInfo.get("phoneNumber")));
        // The listener is replaced on each bind and captures this item's map, so a reused button
        // texts the number the row now shows.
        holder.invite.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				//调通知短信功能发送短信
				Uri smsToUri = Uri.parse("smsto:"+String.valueOf(mapInfo.get("phoneNumber")));   
			    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);   
			    mIntent.putExtra("sms_body", "试试这个APP，若能看破，便是神谕 http://m.invite.example/app");   
			    // If no installed app handles ACTION_SENDTO, startActivity throws
			    // ActivityNotFoundException.
			    mContext.startActivity(mIntent);
			}
		});
        return convertView;
    }
	
    
   
}
