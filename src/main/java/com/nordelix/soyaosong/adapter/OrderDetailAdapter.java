/*
 * Lists the goods on an order detail page, showing only each item's image and name. Rows are
 * recycled through the OrderDetailModel holder. setDataList swaps a null list for an empty one; it
 * is public and can replace the data later, after which notifyDataSetChanged must be called for
 * the list to redraw.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页商品adapter
 */

public class OrderDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	public OrderDetailAdapter(Context context,
			List<Map<String, Object>> listImageItem) {
		this.mContext = context;
		setDataList(listImageItem);
		inflater = LayoutInflater.from(mContext);
		imageLoader = new ImageLoader(context);
	}

	@SuppressWarnings("unchecked")
	public void setDataList(List<Map<String, Object>> listImageItem) {
		// The list is kept, not copied, so edits the caller makes to it show up on the next
		// redraw.
		if (listImageItem != null) {
			dataList = listImageItem;
		} else {
			dataList = new ArrayList<Map<String, Object>>();
		}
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetailModel listModel;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_view_item_order_detail, null);
			listModel = new OrderDetailModel();

			listModel.pro_ico = (ImageView) convertView
					.findViewById(R.id.lrt_order_detail_ico);
			listModel.pro_title = (TextView) convertView
					.findViewById(R.id.lrt_order_detail_tilte);
			convertView.setTag(listModel);
		} else {
			listModel = (OrderDetailModel) convertView.getTag();
		}
		// A missing goods_image becomes the text null passed to ImageLoader, while goods_name is
		// read with toString and must be non-null.
		imageLoader.DisplayImage("" + dataList.get(position).get("goods_image"), listModel.pro_ico);
		listModel.pro_title.setText(dataList.get(position).get("goods_name")
				.toString());

		return convertView;
	}

	/**
	 * Holder with only the image and title views this row layout uses.
	 */
	public final class OrderDetailModel {
		public TextView pro_title;
		public ImageView pro_ico;
	}
}
