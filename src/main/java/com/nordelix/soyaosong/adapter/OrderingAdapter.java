/*
 * Feeds a list of product rows, each showing a picture, title, unit price, quantity and amount
 * taken from one map. Rows are reused through a ProductModel tag holder and filled on every
 * getView call. The ImageLoader made in the constructor loads each picture, and there is no click
 * handling here.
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

public class OrderingAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	private List<Map<String, Object>> dataList;

	private ImageLoader imageLoader;

	public OrderingAdapter(Context context, List<Map<String, Object>> listItem) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(this.mContext);
		this.imageLoader = new ImageLoader(context);
		setItems(listItem);
	}
	
	   /**
	    * Stores the given list itself, and null becomes an empty list so getCount returns 0.
	    * Nothing here refreshes the view, so the caller must call notifyDataSetChanged afterwards.
	    */
	   public void setItems(List<Map<String, Object>> listItem){
		   if(null != listItem){
			   this.dataList=listItem;	
		   }else{
			   dataList = new ArrayList<Map<String, Object>>();
		   }
	   }      

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only a new row is inflated and has its views looked up; a reused row gets its holder back
	 * from the tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductModel model = null;
		if (convertView == null) {// 生成视图对象，从已有的布局文件进行创建
			convertView = this.inflater.inflate(R.layout.list_view_item_ordering,
					null);
			model = new ProductModel();
			model.pro_ico = (ImageView) convertView
					.findViewById(R.id.lrt_ordering_product_ico);
			model.pro_title = (TextView) convertView
					.findViewById(R.id.lrt_ordering_product_tilte);
			model.pro_money = (TextView) convertView
					.findViewById(R.id.lrt_ordering_product_money);
			model.pro_price = (TextView) convertView
					.findViewById(R.id.lrt_ordering_product_price);
			model.pro_num = (TextView) convertView
					.findViewById(R.id.lrt_ordering_product_num);
			convertView.setTag(model);
		} else {
			model = (ProductModel) convertView.getTag();
		}
		
		// All five keys must hold non-null values, since toString is called on each and nothing
		// here catches the resulting NullPointerException.
		String path = this.dataList.get(position).get("pro_ico").toString();
		this.imageLoader.DisplayImage(path, model.pro_ico);
		
		model.pro_title.setText(this.dataList.get(position).get("pro_title").toString());
		
		model.pro_price.setText(this.dataList.get(position).get("pro_price").toString());
		
		model.pro_num.setText(this.dataList.get(position).get("pro_num").toString());
				
		model.pro_money.setText(this.dataList.get(position).get("pro_money").toString());
		return convertView;
	}
 
	// 初始化控件
	public final class ProductModel {

		public ImageView pro_ico;
		public TextView pro_title, pro_money, pro_num, pro_price;

	}

}
