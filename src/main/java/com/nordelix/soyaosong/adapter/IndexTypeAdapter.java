/*
 * Fills a grid of category tiles with id, title and icon. The icon shown is a pressed/normal state
 * list built from drawables named after the tile's position. The list is used as given, and each
 * item must hold non-null type_id, type_ico and type_title.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.soyaosong.R;

import java.util.List;
import java.util.Map;

public class IndexTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;

	@SuppressWarnings("unchecked")
	public IndexTypeAdapter(Context context,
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeModel gridModel;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_view_item_index_type,
					null);
			gridModel = new TypeModel();

			gridModel.type_id = (TextView) convertView
					.findViewById(R.id.lrt_item_index_type_id);
			gridModel.type_ico = (ImageView) convertView
					.findViewById(R.id.lrt_item_index_type_ico);
			gridModel.type_title = (TextView) convertView
					.findViewById(R.id.lrt_item_index_type_text);

			convertView.setTag(gridModel);
		} else {
			gridModel = (TypeModel) convertView.getTag();
		}
		gridModel.type_id.setText(dataList.get(position).get("type_id").toString());
		// type_ico must be the text of an integer resource id, or parseInt throws.
		gridModel.type_ico.setImageResource(Integer.parseInt(dataList.get(
				position).get("type_ico").toString()));
		gridModel.type_title.setText(dataList.get(position).get("type_title").toString());
		
		
		// Drawables are found by position, not by type_id: position 0 uses type_1_1 for normal and
		// type_1_2 for pressed, and position 3 uses type_4_1 and type_4_2. If a name is absent
		// getIdentifier returns 0 and getDrawable throws.
		int normalId=convertView.getResources().getIdentifier("type_"+(position+1)+"_1", "drawable", "com.nordelix.soyaosong");
		int pressedId=convertView.getResources().getIdentifier("type_"+(position+1)+"_2", "drawable", "com.nordelix.soyaosong");
		// A new state list is built on every bind, so a recycled tile takes the drawables of its
		// new position.
		StateListDrawable drawable=new StateListDrawable();
		// A negative attribute matches a view that is not pressed; together with the pressed
		// entry, the state list swaps drawables on touch.
		drawable.addState(new int[]{-android.R.attr.state_pressed}, convertView.getResources().getDrawable(normalId));
		drawable.addState(new int[]{android.R.attr.state_pressed}, convertView.getResources().getDrawable(pressedId));
		gridModel.type_ico.setImageDrawable(drawable);
		

		return convertView;
	}

	public final class TypeModel {
		public TextView type_id, type_title;
		public ImageView type_ico;
	}
}
