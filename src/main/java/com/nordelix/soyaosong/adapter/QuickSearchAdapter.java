/*
 * Feeds a list of quick search suggestions, one text line per map, taken from the "good_name"
 * value. Row views are reused through a HotsHolder tag so each row looks up its text view once.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelix.soyaosong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快速搜索适配器
 * 
 * 
 */
public class QuickSearchAdapter extends BaseAdapter {

	private Context mContext;

	private List<Map<String, Object>> quickList;

	public QuickSearchAdapter(Context mContext, List<Map<String, Object>> quickList) {
		super();
		this.mContext = mContext;
		setItems(quickList);
	}
	
	   /**
	    * Keeps the given list itself, and null becomes an empty list so getCount returns 0. No
	    * refresh is triggered here.
	    */
	   public void setItems(List<Map<String, Object>> quickList){
	        if(null != quickList){
	        	this.quickList=quickList;	
	              }else{
	            	 this.quickList = new ArrayList<Map<String, Object>>();
	               }
	     }


	@Override
	public int getCount() {
		return quickList.size();
	}

	@Override
	public Object getItem(int position) {
		return quickList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotsHolder holder;
		if (convertView == null) {
			holder = new HotsHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.lv_quick_search_item, null);
			holder.tv_hot = (TextView) convertView.findViewById(R.id.tv_lv_quick_search_item);
			convertView.setTag(holder);
		} else {
			holder = (HotsHolder) convertView.getTag();
		}
		// String.valueOf turns a missing or null value into the text "null", so name is never null
		// and the check below always passes; such a row shows "null".
		String name = String.valueOf(this.quickList.get(position).get("good_name"));
		if (null != name) {
			holder.tv_hot.setText(name.trim());
		}
		return convertView;
	}

	/**
	 * Holds the row's single text view so a reused row can skip findViewById.
	 */
	class HotsHolder {
		public TextView tv_hot;
	}
}
