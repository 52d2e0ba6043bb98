/*
 * Binds a list of address maps to rows of list_view_item_addr, and reuses each row's view lookups
 * through an AddrModel stored as the view tag. Each row shows the id, the full address, a display
 * copy, lat and lng. When SDK reports no login, the display copy is masked and the delete icon is
 * hidden.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;

import java.util.List;
import java.util.Map;

/**
 * 地址列表的适配器。
 */
public class AddrAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<Map<String, Object>> dataList;
	
	/**
	 * Holds a row's looked-up views so a recycled row skips findViewById.
	 */
	public final class AddrModel{
		public TextView id;
		public TextView addr;
		public TextView addr_show;
		public RadioButton rbtn;
		public ImageView del_ico;
		public boolean isChecked;
		public TextView lat;
		public TextView lng;
	}
	
	/**
	 * 重写构造方法，参数包括上下文环境和数据列表
	 * @param context
	 * @param listItem
	 */
	public AddrAdapter(Context context, List<Map<String, Object>> listItem){
		mContext = context;
		dataList = listItem;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddrModel model = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_view_item_addr, null);
			model = new AddrModel();
			model.rbtn = (RadioButton)convertView.findViewById(R.id.addr_list_item_radio_btn);
			model.del_ico = (ImageView)convertView.findViewById(R.id.addr_list_item_del);
			model.id = (TextView)convertView.findViewById(R.id.addr_list_item_id);
			model.addr = (TextView)convertView.findViewById(R.id.addr_list_item_addr);
			model.addr_show = (TextView)convertView.findViewById(R.id.addr_list_item_addr_show);
			model.lat = (TextView)convertView.findViewById(R.id.addr_list_item_lat);
			model.lng = (TextView)convertView.findViewById(R.id.addr_list_item_lng);
			convertView.setTag(model);
		}else{
			model = (AddrModel)convertView.getTag();
		}
		if(dataList!=null && dataList.size()>0){
			// Each map must hold a Boolean under isChecked, because the cast and the unboxing
			// depend on it.
			boolean isChecked = (Boolean)dataList.get(position).get("isChecked");
			model.rbtn.setChecked(isChecked);
			// Appending "" turns any value into text, null included, so a missing key shows as
			// "null".
			model.id.setText(dataList.get(position).get("address_id")+"");
			String addr = dataList.get(position).get("address")+"";
			model.addr.setText(addr);
			//登陆的情况下，显示完整地址，未登陆则加*号显示
			if(SDK.getInstance().isLogin()){
				model.addr_show.setText(addr);
			}else{
				model.del_ico.setVisibility(View.GONE);
				//模糊显示地址
				StringBuffer sb = new StringBuffer(addr.trim());
				// Keeps the first three and last two characters and stars the rest; deleteCharAt
				// followed by insert at the same index swaps one character, so the length is kept.
				// For "abcdefgh", i runs from 3 to 5, giving "abc***gh". Addresses of five
				// characters or fewer are shown unmasked.
				if(addr.trim().length()>5){
					for(int i=3; i<addr.trim().length()-2; i++){
						sb.deleteCharAt(i).insert(i, "*");
					}
				}
				model.addr_show.setText(sb.toString()+"");
			}
			model.lat.setText(dataList.get(position).get("lat")+"");
			model.lng.setText(dataList.get(position).get("lng")+"");
		}
		return convertView;
	}

}
