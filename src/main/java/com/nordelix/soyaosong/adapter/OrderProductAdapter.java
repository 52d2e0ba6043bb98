/*
 * Feeds a ListView of order rows built from maps and opens an order detail screen when a row is
 * tapped. The constructor stores the caller's list and registers the adapter as the ListView's
 * item click listener, so onItemClick runs for each tap. getView reuses row views through a
 * ProductModel tag holder and fills each field from fixed map keys. onItemClick then reads the
 * order id back from the tapped row's hidden text view rather than from dataList. The from value
 * picks which detail activity starts.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.activity.OrderDetailActivity;
import com.nordelix.soyaosong.activity.OrderingDetailActivity;
import com.nordelix.soyaosong.util.DateFormat;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 * 
 * 
 */
public class OrderProductAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Context mContext;

	private LayoutInflater inflater;

	private ListView lv_product;

	private List<Map<String, Object>> dataList;

	/**
	 * Chooses the detail screen in onItemClick: ORDERING opens OrderingDetailActivity, and any
	 * other value opens OrderDetailActivity and is passed on as "order_type".
	 */
	private int from;

	private ImageLoader imageLoader;

	public static final int ORDERING = -1;

	public OrderProductAdapter(Context context, ListView lv_product, List<Map<String, Object>> listItem, int from) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(this.mContext);
		this.lv_product = lv_product;
		this.from = from;
		this.imageLoader = new ImageLoader(context);
		setItems(listItem);
		this.lv_product.setOnItemClickListener(this);
	}
	
	   /**
	    * Keeps the given list itself, so changes the caller makes to it show up after flushViews.
	    * Null becomes an empty list, making getCount return 0.
	    */
	   public void setItems(List<Map<String, Object>> listItem){
		   if(null != listItem){
			   this.dataList=listItem;	
		   }else{
			   dataList = new ArrayList<Map<String, Object>>();
		   }
	   }
	   
	   /**
	    * Call after setItems or after changing the list so the ListView asks for its rows again;
	    * setItems alone does not redraw anything.
	    */
	   public void flushViews(){
		   notifyDataSetChanged();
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

		// Any exception, such as toString on a missing key, is printed, and the row is returned
		// with whatever fields were set before it.
		try {
			ProductModel model = null;
			if (convertView == null) {// 生成视图对象，从已有的布局文件进行创建
				convertView = this.inflater.inflate(R.layout.list_view_item_order, null);
				model = new ProductModel();
				model.pro_ico = (ImageView) convertView.findViewById(R.id.lrt_order_product_ico);
				model.pro_title = (TextView) convertView.findViewById(R.id.lrt_order_product_tilte);
				model.order_no = (TextView) convertView.findViewById(R.id.lrt_order_product_order_no);
				model.pro_money = (TextView) convertView.findViewById(R.id.lrt_order_product_money);
				model.date = (TextView) convertView.findViewById(R.id.lrt_order_product_date);
				model.order_id = (TextView) convertView.findViewById(R.id.lrt_order_product_order_id);
				convertView.setTag(model);
			} else {
				model = (ProductModel) convertView.getTag();
			}

			// The order id is written into the row first, so onItemClick can read it back from the
			// clicked view even when a later field fails.
			String order_id = (String) this.dataList.get(position).get("order_id");
			model.order_id.setText(order_id);

			String path = (String) this.dataList.get(position).get("pro_ico");
			// With no path the image view is left as it was, which on a reused row is the earlier
			// row's picture; the title below is handled the same way.
			if (null != path && path.length() != 0) {
				this.imageLoader.DisplayImage(path, model.pro_ico);
			}

			String title = (String) this.dataList.get(position).get("pro_title");
			if (null != title && !title.isEmpty())
				model.pro_title.setText(title);

			model.order_no.setText(this.dataList.get(position).get("order_no").toString());

			model.pro_money.setText(this.dataList.get(position).get("pro_money").toString());

			// The raw date value is turned into text and passed to DateFormat.getDate, and its
			// result is what the row shows.
			String date = DateFormat.getDate(this.dataList.get(position).get("date").toString());
			model.date.setText(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// 初始化控件
	public final class ProductModel {

		public ImageView pro_ico;
		public TextView pro_title;
		public TextView order_no;
		public TextView pro_money;
		public TextView date;
		public TextView order_id;

	}

	/**
	 * The trimmed order id text is sent as the "id" extra. For example, from = -1 starts
	 * OrderingDetailActivity with only "id", while from = 2 starts OrderDetailActivity with
	 * "order_type" 2 and "id".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		TextView tv =(TextView) view.findViewById(R.id.lrt_order_product_order_id);
		String order_no = tv.getText().toString().trim();
		
		Intent intent = new Intent();
		
		switch (from) {
		case ORDERING:
			intent.setClass(this.mContext, OrderingDetailActivity.class);
			break;

		default:
			intent.setClass(this.mContext, OrderDetailActivity.class);
			intent.putExtra("order_type", from);
			break;
		}
		intent.putExtra("id", order_no);
		
		this.mContext.startActivity(intent);
	}

}
