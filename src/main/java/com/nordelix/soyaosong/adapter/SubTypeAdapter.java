/*
 * Feeds a grid of sub-type cells, each showing a type id and a name, and paints the selected cell
 * with a different background. The selection is a single index that callers set through
 * setSeclection.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordelix.soyaosong.R;

import java.util.List;
import java.util.Map;

public class SubTypeAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;

	// 数据源
	private List<Map<String, Object>> dataList;

	// 选中索引，-1 表示未选中
	private int tempPostion = -1;

	/**
	 * Keeps the given list as is. It must not be null, because getCount calls size on it.
	 */
	public SubTypeAdapter(Context context, List<Map<String, Object>> dataList) {
		this.mContext = context;
		this.dataList = dataList;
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

	/**
	 * Inflates a new cell on every call and ignores convertView, so each background is set fresh.
	 * The "" + value form shows "null" when a key is missing.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(this.mContext).inflate(R.layout.grid_view_item_sub_type,null);
		SubTypModel model = new SubTypModel();
		model.typeId = (TextView) view.findViewById(R.id.lrt_item_sub_type_id);
		model.typeName = (TextView) view.findViewById(R.id.lrt_item_sub_type_text);
		model.typeId.setText("" + this.dataList.get(position).get("type_id"));
		model.typeName.setText("" + this.dataList.get(position).get("type_name"));
		// For example, after setSeclection(2), cell 2 gets lrt_gray_bg and every other cell gets
		// lrt_main_tag_bg; with the starting value -1, no cell matches.
		if (tempPostion == position) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.lrt_gray_bg));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.lrt_main_tag_bg));
		}
		return view;
	}

	/**
	 * Only stores the index; the grid changes only after notifyDataSetChanged or another redraw.
	 */
	public void setSeclection(int position) { // set the selected position
		tempPostion = position;
	}

	public final class SubTypModel {

		public TextView typeId, typeName;

	}

}
