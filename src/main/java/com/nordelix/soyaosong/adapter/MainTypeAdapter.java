/*
 * Lists main categories, each row showing id, icon and title plus a flow of its subcategories read
 * from a string-array resource named after the category id. Each subcategory becomes a small
 * clickable layout whose tag packs the subcategory id, category id and category title. A tap
 * splits that tag and opens MainTypeSubActivity with the three values as extras. Subcategory views
 * are rebuilt on every bind.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.activity.MainTypeSubActivity;
import com.nordelix.soyaosong.activity.SYSApplication;
import com.nordelix.soyaosong.view.MyViewGroup;

import java.util.List;
import java.util.Map;

public class MainTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	@SuppressWarnings("unchecked")
	public MainTypeAdapter(Context context,
			List<Map<String, Object>> listImageItem) {
		this.mContext = context;
		dataList = listImageItem;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeModel listModel;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_view_main_type, null);
			listModel = new TypeModel();

			listModel.type_id = (TextView) convertView
					.findViewById(R.id.item_main_type_id);
			listModel.type_ico = (ImageView) convertView
					.findViewById(R.id.item_main_type_ico);
			listModel.type_title = (TextView) convertView
					.findViewById(R.id.item_main_type_father_title);
			convertView.setTag(listModel);
		} else {
			listModel = (TypeModel) convertView.getTag();
		}

		listModel.type_id.setText(dataList.get(position).get("type_id")
				.toString());
		// type_ico must be the text of an integer resource id, or parseInt throws.
		listModel.type_ico.setImageResource(Integer.parseInt(dataList.get(
				position).get("type_ico").toString()));
		listModel.type_title.setText(dataList.get(position).get("type_title")
				.toString());
		/** 子分类 */
		MyViewGroup subTypeGroup = (MyViewGroup) convertView
				.findViewById(R.id.main_type_sub_LL);

		// A recycled row still holds the previous category's subcategories, so they are cleared
		// before new ones are added.
		subTypeGroup.removeAllViews();
		Resources res = mContext.getResources();
		// For type_id 3 the array is sub_type_3_item; if no such array exists getIdentifier
		// returns 0 and getStringArray throws.
		int sub_type_id = res.getIdentifier("sub_type_"
				+ dataList.get(position).get("type_id") + "_item", "array",
				"com.nordelix.soyaosong");
		String[] str = res.getStringArray(sub_type_id);
		int count = 1;
		for (String type : str) {
			// Each entry is "id,title", so "12,Cold" gives id 12 and title Cold; an entry without
			// a comma makes index 1 throw.
			String sub_type_item_id = type.split(",")[0];
			String sub_type_item_title = type.split(",")[1];
			final LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The tag is split on commas at click time, so the category title must contain none
			// for t[2] to hold all of it.
			layout.setTag(sub_type_item_id + ","
					+ dataList.get(position).get("type_id").toString() + ","
					+ dataList.get(position).get("type_title").toString());

			TextView layout_tv_id = new TextView(mContext);
			// The hidden id view keeps the subcategory id in the layout; only the title is
			// visible.
			layout_tv_id.setVisibility(View.GONE);
			layout_tv_id.setText(sub_type_item_id + "");

			TextView layout_tv_title = new TextView(mContext);
			layout_tv_title.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout_tv_title.setText(sub_type_item_title + "");
			layout_tv_title.setTextColor(res.getColor(R.color.lrt_dark_gray));
			layout_tv_title.setTextSize(SYSApplication.Px2Dp(mContext,
					res.getDimension(R.dimen.bw_xdpi_font_size)));
			// count runs from 1, so every entry but the last gets the divider on its right: with 3
			// entries, counts 1 and 2 qualify and 3 does not.
			if (count <= str.length - 1) {
				Drawable drawable = res.getDrawable(R.drawable.vertical_inline);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				layout_tv_title.setCompoundDrawables(null, null, drawable, null);
			}
			layout_tv_title.setBackgroundDrawable(res.getDrawable(R.drawable.selector_gray_tv));

			count++;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values come from the clicked view's tag rather than the loop variables.
					Intent intent = new Intent(mContext,
							MainTypeSubActivity.class);
					Bundle b = new Bundle();
					String[] t = v.getTag().toString().split(",");
					b.putString("sub_type_id", t[0]);
					b.putString("type_id", t[1]);
					b.putString("type_name", t[2]);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
			layout.addView(layout_tv_id);
			layout.addView(layout_tv_title);
			subTypeGroup.addView(layout);
		}
		return convertView;
	}

	public final class TypeModel {
		public TextView type_id, type_title;
		public ImageView type_ico;
	}
}
