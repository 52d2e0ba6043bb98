/*
 * Lists the goods of an order awaiting confirmation, each row showing id, name, price, quantity
 * and an image fetched by ImageLoader. A null list is replaced by an empty one. Rows reuse the
 * OrderDetailModel holder kept in each view's tag.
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

public class OrderConfirmAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	public OrderConfirmAdapter(Context context, List<Map<String, Object>> dataList) {
		this.mContext = context;
		setDatalist(dataList);
		inflater = LayoutInflater.from(mContext);
		imageLoader = new ImageLoader(context);
	}

	@SuppressWarnings("unchecked")
	private void setDatalist(List<Map<String, Object>> dataList) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show after
		// notifyDataSetChanged.
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, Object>>();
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
		// Views are found only for a newly inflated row; recycled rows return their holder from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_view_item_order_confirm, null);
			listModel = new OrderDetailModel();

			listModel.pro_id = (TextView) convertView
					.findViewById(R.id.lrt_order_confirm_id);
			listModel.pro_ico = (ImageView) convertView
					.findViewById(R.id.lrt_order_confirm_ico);
			listModel.pro_title = (TextView) convertView
					.findViewById(R.id.lrt_order_confirm_tilte);
			listModel.pro_money = (TextView) convertView
					.findViewById(R.id.lrt_order_confirm_money);
			listModel.pro_num = (TextView) convertView
					.findViewById(R.id.lrt_order_confirm_num);

			convertView.setTag(listModel);
		} else {
			listModel = (OrderDetailModel) convertView.getTag();
		}

		// goods_id, goods_name, goods_price and goods_num are read with toString, so each must be
		// present and non-null. A missing goods_image instead becomes the text null passed to
		// ImageLoader.
		listModel.pro_id.setText(dataList.get(position).get("goods_id").toString());
		listModel.pro_title.setText(dataList.get(position).get("goods_name")
				.toString());
		// The price is shown as stored, with no formatting.
		listModel.pro_money.setText(dataList.get(position).get("goods_price")
				.toString());
		listModel.pro_num.setText(dataList.get(position).get("goods_num")
				.toString());
		imageLoader.DisplayImage("" + dataList.get(position).get("goods_image"),
				listModel.pro_ico);

		return convertView;
	}

	/**
	 * Holder of one row's views.
	 */
	public final class OrderDetailModel {
		public TextView pro_id, pro_title, pro_num, pro_money;
		public ImageView pro_ico;
	}
}
