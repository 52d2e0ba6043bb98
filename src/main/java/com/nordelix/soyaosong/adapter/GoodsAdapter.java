/*
 * Binds product maps to rows showing id, name, image, market and shop prices and an optional style
 * text, and adds a product to the medicine box when the row's icon is tapped. For a logged-in
 * user, a tap first posts the item to the server through AddCartTask. It then writes the item to
 * the local database only if the reply reports success. For other users, the tap writes to the
 * local database directly. Each local write reads the stored items back and sends their count to
 * the main activity's handler.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.activity.MainFragmentActivity;
import com.nordelix.soyaosong.activity.MainFragmentBox;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.AddCartTask;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Holder of the row being bound; getView reassigns it on every call before reading any field,
	 * so it carries nothing between calls.
	 */
	private static ViewHolder vh;
	private List<Map<String,Object>> list;
	public ImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	public GoodsAdapter(Context context, List<Map<String,Object>> list) {
		this.context = context;
		setItems(list);
		this.layoutInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	@SuppressWarnings("unchecked")
	public void setItems(List<Map<String,Object>> list) {
		// A null list is replaced by an empty one, so getCount and getView never dereference null.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Map<String, Object>>();
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in the tag, so only a new row is inflated and
		// has its views looked up.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.list_view_item_goods, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_item_type_putin_box);

			vh.good_id = (TextView) convertView
					.findViewById(R.id.sub_type_good_id);
			vh.good_image = (ImageView) convertView
					.findViewById(R.id.sub_type_good_image);
			vh.good_name = (TextView) convertView
					.findViewById(R.id.sub_type_good_tile);
			vh.good_market_price = (TextView) convertView
					.findViewById(R.id.sub_type_good_market_price);
			vh.good_shop_price = (TextView) convertView
					.findViewById(R.id.sub_type_good_shop_price);
			vh.good_name_style = (TextView) convertView
					.findViewById(R.id.tv_item_function);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Values are joined with an empty string, so a missing key shows the text null rather than
		// throwing.
		vh.good_id.setText("" + list.get(position).get("good_id"));
		vh.good_name.setText("" + list.get(position).get("good_name"));
		imageLoader.DisplayImage("" + list.get(position).get("good_image"), vh.good_image);
		vh.good_market_price.setText("" + list.get(position).get("good_market_price"));
		vh.good_shop_price.setText(""+list.get(position).get("good_shop_price"));
		// An absent style is shown as empty text instead of null.
		vh.good_name_style.setText("" + (list.get(position).get("good_name_style")==null?"":list.get(position).get("good_name_style")));
		// The row's position is kept on the icon, and the listener reads this tag at click time
		// rather than capturing position.
		vh.iv.setTag(position);
		vh.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int positonTag=(Integer)v.getTag();
				if(SDK.getInstance().isLogin()){//已登陆的放入到服务端
					AddCartTask addCart=new AddCartTask(context,true,new AddCartTask.AddCartTaskListener() {
						@Override
						public void onFinished(String result) {
							// A null result shows a network error toast and an unparsable reply
							// shows a load failure toast. A reply whose succeed flag is not 1
							// changes nothing.
							if(result!=null){
								ResponseResult res=JSONToModel.getResult(result);
								if(res!=null){
									if(res.getStatus()!=null&&res.getStatus().getSucceed().intValue()==1){
										//放入本地数据库
										addToBoxSQL(positonTag);
										//刷新我的药箱的数据
										MainFragmentBox.getInstance().getHandler().sendEmptyMessage(MainFragmentBox.UPDATE_BOX);
									}
								}else{
									SDK.getInstance().showToast(context, "加载失败");
								}
							}else{
								SDK.getInstance().showToast(context, "网络错误");
							}
							
							
						}
					});
					// Arguments in order: user id (default "0"), user name, city id (default the
					// configured city), the product id read at click time, and a quantity of 1.
					addCart.execute(new String[]{
							SDK.getInstance().getPreValueByKey(context, "uid", "0"),//uid
							SDK.getInstance().getUser().getUser_name(),//uname
							SDK.getInstance().getPreValueByKey(context, "city_id", APPConfig.SJZ_CITY_ID),//cityid
							list.get(positonTag).get("good_id")+"",//goodid
							String.valueOf(1),
					});
				}else{//未登陆，放入到本地
					addToBoxSQL(positonTag);
				}
				
			}
		});

		return convertView;
	}
	
	/**添加到本地数据库中
	 * @param positonTag
	 */
	private void addToBoxSQL(int positonTag){
		// Stores the product with quantity 1; the shop price must parse as a float or
		// Float.parseFloat throws.
		DBManager.addMedicine(list.get(positonTag).get("good_id")+"", list.get(positonTag).get("good_image")+"", list.get(positonTag).get("good_name")+"", Float.parseFloat(list.get(positonTag).get("good_shop_price")+""), 1, context);
		SDK.getInstance().showToast(context,"已放入药箱");
		List<Map<String, Object>> itemDatas=DBManager.getMedicineData(context);
		Message msg=new Message();
		// A null result from the database read is sent as a count of 0.
		msg.arg1=itemDatas!=null?itemDatas.size():0;
		msg.what=MainFragmentActivity.UPDATE_CART_COUNT;
		MainFragmentActivity.getInstance().getHandler().sendMessage(msg);
	}

	class ViewHolder {
		public ImageView iv;
		public TextView good_id, good_name, good_market_price,
				good_shop_price, good_name_style;
		public ImageView good_image;
	}

}
