/*
 * Feeds a list of phone numbers with a radio button per row, showing the full number to a
 * logged-in user and a masked one otherwise. Rows are reused through a TelModel tag, and each map
 * must carry "isChecked", "id" and "mobile". Login state is read from SDK on each getView call, so
 * a change shows at the next redraw.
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
 * 收货列表
 * 
 * 
 */
public class TelAdapter extends BaseAdapter {

	private Context mContext;

	private List<Map<String, Object>> dataList;

	private LayoutInflater inflater;

	/**
	 * Keeps the given list as is, with no null check here.
	 */
	public TelAdapter(Context context, List<Map<String, Object>> listItem) {
		this.mContext = context;
		this.dataList = listItem;
		this.inflater = LayoutInflater.from(this.mContext);
	}

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		TelModel model = null;
		if (convertView == null) {// 生成视图对象，从已有的布局文件进行创建
			convertView = this.inflater.inflate(R.layout.list_view_item_tel, null);
			model = new TelModel();
			model.rbtn = (RadioButton) convertView.findViewById(R.id.tel_list_item_radio_btn);
			model.del_ico = (ImageView) convertView.findViewById(R.id.tel_list_item_del);
			model.phone_id = (TextView) convertView.findViewById(R.id.tel_list_item_id);
			model.phone_num = (TextView) convertView.findViewById(R.id.tel_list_item_phone);
			model.phone_num_show = (TextView) convertView.findViewById(R.id.tel_list_item_phone_show);
			convertView.setTag(model);
		} else {
			model = (TelModel) convertView.getTag();
		}

		if (null != this.dataList && this.dataList.size() > 0) {
			// Unboxing needs a Boolean under "isChecked"; a missing value throws
			// NullPointerException here.
			boolean isCheck = (Boolean) this.dataList.get(position).get("isChecked");
			model.rbtn.setChecked(isCheck);

			model.phone_id.setText("" + this.dataList.get(position).get("id"));

			String mobile = "" + this.dataList.get(position).get("mobile");
			model.phone_num.setText(mobile);
			// Only the logged-out branch touches the delete icon, hiding it; the logged-in branch
			// shows the number in full.
			if (SDK.getInstance().isLogin()) {
				model.phone_num_show.setText(mobile);
			} else {
				model.del_ico.setVisibility(View.GONE);
				// 隐藏手机号码中间数位
				StringBuffer sb = new StringBuffer(mobile.trim());
				// Numbers of 11 or more characters keep their first three and last two characters.
				// For example, "12345678901" has length 11, so i runs from 3 to 8 and the result
				// is "123******01". Shorter numbers are shown unmasked.
				if (mobile.trim().length() >= 11) {
					for (int i = 3; i < mobile.trim().length() - 2; i++) {
						// deleteCharAt and insert at the same index swap one character for '*'
						// without shifting the rest of the number.
						sb.deleteCharAt(i).insert(i, "*");
					}
				}
				model.phone_num_show.setText("" + sb.toString());
			}
		}
		return convertView;
	}

	// 初始化控件
	public final class TelModel {
		public RadioButton rbtn;
		public ImageView del_ico;
		public TextView phone_id, phone_num, phone_num_show;
		public boolean isChecked;
	}// end class

}
