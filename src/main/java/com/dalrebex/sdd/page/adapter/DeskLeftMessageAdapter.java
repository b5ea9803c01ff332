/*
 * Shows message items as rows of desk_left_message_list_item: the text under cont, the time
 * elapsed since intime, and an arrow that depends on the item's type. The list is filled through
 * addItem and addItemList, and callers call notifyDataSetChanged after any change. Rows are reused
 * through a ViewHolder kept as the view tag.
 */
package com.dalrebex.sdd.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrebex.sdd.R;
import com.dalrebex.sdd.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class  DeskLeftMessageAdapter extends BaseAdapter{
	private List<Map<String, Object>> mMap=null;
	private LayoutInflater mInflater;
    private Context mContext;
    
    public DeskLeftMessageAdapter(Context c) {
        this.mContext = c;
        mInflater = LayoutInflater.from(mContext);
        this.mMap= new ArrayList<Map<String, Object>>();
    }

    public void addItem(final Map<String, Object> product) {
        mMap.add(product);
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
	 * Ids equal positions, so removing an item shifts the id of every later row.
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
		TextView menu_pop_black_name=null;
		TextView menu_pop_black_time=null;
		ImageView menu_goto;
	 }
	
 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
			// The row is inflated with no parent, so the layout_ attributes on the item layout's
			// root are not resolved against the list.
			convertView = mInflater.inflate(R.layout.desk_left_message_list_item, null);
			holder = new ViewHolder();
			holder.menu_pop_black_name=(TextView)convertView.findViewById(R.id.menu_pop_black_name);
			holder.menu_pop_black_time=(TextView)convertView.findViewById(R.id.menu_pop_black_time);
			holder.menu_goto=(ImageView)convertView.findViewById(R.id.menu_goto);
			convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> mapInfo = mMap.get(position);
        // String.valueOf shows a missing cont as the text "null" instead of throwing.
        holder.menu_pop_black_name.setText(String.valueOf(mapInfo.get("cont")));
        String time= DateUtil.getDistanceTime(String.valueOf(mapInfo.get("intime")), DateUtil.getSysDateTime());
    	holder.menu_pop_black_time.setText(""+time);
    	// type is unboxed in the comparison below, so a missing type throws NullPointerException.
    	// INVISIBLE, unlike GONE, keeps the arrow's space, so text and time line up the same way
    	// whether or not the arrow shows.
    	Integer type = (Integer) mapInfo.get("type");
    	// only message types 1, 4 and 5 show the arrow
		if (type == 1 || type == 4 || type == 5) {
			holder.menu_goto.setVisibility(View.VISIBLE);
		} else {
			holder.menu_goto.setVisibility(View.INVISIBLE);
		}
    	
        return convertView;
    }
	
	


   
	
}
