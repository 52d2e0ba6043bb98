/*
 * Binds medicine-box rows to a swipe-style row with a fixed-width right part; each row is a map of
 * goods id, image, name, price, count and money. It also keeps two outside TextViews, a total
 * count and a total money, in step as counts change. The plus and minus buttons update the row's
 * text, the map and the stored count through DBManager.addMedicine, and they change the totals
 * only while the row's checkbox is ticked. Selection flags live in a static map keyed by position,
 * which the constructor sets to true for every row.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.db.DBManager;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药箱界面的药品适配器
 * 
 */
public class BoxProductAdapter extends BaseAdapter {

	/**
	 * Row holder kept as the view tag; pro_des is never looked up, so it stays null.
	 */
	public final class ProductModel{
		public LinearLayout item_left;
		public RelativeLayout item_right;
		public CheckBox pro_check_box;
		public TextView pro_id;
		public ImageView pro_ico;
		public TextView pro_title;
		public TextView pro_des;
		public TextView pro_price;
		public TextView box_product_add;
		public EditText pro_num;
		public TextView pro_money;
		public TextView box_product_sub;
	}
	
	private LayoutInflater inflater;
	private Context mContext;
	private List<Map<String, Object>> dataList;
	/**
	 * numText and allMoneyText belong to the caller; the buttons parse their current text as an
	 * int and a float, so both must hold plain numbers with no currency sign.
	 */
	private TextView numText = null;
	private TextView allMoneyText = null;
	/**
	 * Static, so it is shared by every adapter instance and outlives any one of them; it is keyed
	 * by row position, not goods id.
	 */
	private static HashMap<Integer,Boolean> isSelected = new HashMap<Integer,Boolean>();
	/**
	 * Reassigned on every getView call; the click handlers capture the numEdit and moneyText
	 * locals instead, because by the time they run this field may point at a later row.
	 */
	private ProductModel model= null;
	/**
	 * Width in pixels given to the right part of each row.
	 */
	private int mRightWidth = 0;
	private ImageLoader imageLoader = null;
	
	/**
	 * 抛出右边按钮的点击监听
	 */
	private onRightItemClickListener mListener = null;
	
	/**
	 * 重写构造方法，填充基本数据以及选择状态。
	 * @param context
	 * @param listItem
	 */
	public BoxProductAdapter(Context context, List<Map<String, Object>> listItem
			, TextView numText, TextView allMoneyText,int width) {
		mContext = context;
		dataList = listItem;
		inflater = LayoutInflater.from(mContext);
		this.numText = numText;
		this.allMoneyText = allMoneyText; 
		this.mRightWidth = width;
		imageLoader = new ImageLoader(context);
		initDate();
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_view_item_box, null);
			model = new ProductModel();
			model.pro_check_box = (CheckBox)convertView.findViewById(R.id.lrt_box_product_cbox);
			model.pro_id = (TextView)convertView.findViewById(R.id.lrt_box_product_id);
			model.pro_ico = (ImageView)convertView.findViewById(R.id.lrt_box_product_ico);
			model.pro_title = (TextView)convertView.findViewById(R.id.lrt_box_product_tilte);
			model.pro_price = (TextView)convertView.findViewById(R.id.lrt_box_product_price);
			model.box_product_add = (TextView)convertView.findViewById(R.id.lrt_box_product_add);
			model.pro_num = (EditText)convertView.findViewById(R.id.lrt_box_product_edit);
			model.pro_money = (TextView)convertView.findViewById(R.id.lrt_box_product_money);
			model.box_product_sub = (TextView)convertView.findViewById(R.id.lrt_box_product_sub);
			model.item_left=(LinearLayout)convertView.findViewById(R.id.item_left);
			model.item_right=(RelativeLayout)convertView.findViewById(R.id.item_right);
			convertView.setTag(model);
		}else{
			model = (ProductModel)convertView.getTag();
		}
		// 设置左右两部分的固定宽度
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		model.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		model.item_right.setLayoutParams(lp2);

		// When no flag exists for this position, get returns null and the unboxing throws; the
		// catch then keeps the default of true, so rows added after construction show as ticked.
		boolean isCheck = true;
		try {
			isCheck = getIsSelected().get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		model.pro_check_box.setChecked(isCheck);
		model.pro_id.setText(dataList.get(position).get("goods_id")+"");
		imageLoader.DisplayImage(""+dataList.get(position).get("goods_image"), model.pro_ico);
		model.pro_title.setText(dataList.get(position).get("goods_name")+"");
		model.pro_price.setText("￥"+dataList.get(position).get("goods_price"));
		model.pro_num.setText(dataList.get(position).get("goods_num")+"");
		model.pro_money.setText("￥"+dataList.get(position).get("goods_money"));
		final EditText numEdit = model.pro_num;
		final TextView moneyText = model.pro_money;
		// The checkbox is stored as the button's tag, so the click handler reads the row's current
		// tick state rather than the flag map.
		model.box_product_add.setTag(model.pro_check_box);
		model.box_product_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(numEdit.getText()+"");
				num++;
				// Row money is the count times the unit price; for example, a count of 2 becoming
				// 3 at a price of 12.50 gives 37.50.
				float money = num*Float.parseFloat(dataList.get(position).get("goods_price")+"");
				numEdit.setText(num+"");
				moneyText.setText("￥"+SDK.getInstance().formatFloat(money, ".00"));
				CheckBox cb = (CheckBox)v.getTag();
				if(cb.isChecked()){
					// Totals move by one item and one unit price, and only while the row is
					// ticked, since an unticked row is outside the totals. With a total of 45.00
					// and a price of 12.50, the new total is 57.50.
					numText.setText(Integer.parseInt(numText.getText()+"")+1+"");
					allMoneyText.setText(SDK.getInstance().formatFloat(Float.parseFloat(dataList.get(position).get("goods_price")+"") + Float.parseFloat(allMoneyText.getText()+""), ".00")+"");
				}
				// The new count and money are written to the list, and DBManager.addMedicine adds the
				// step of 1 to the stored count, so a rebind or reload shows them.
				dataList.get(position).put("goods_num", num+"");
				dataList.get(position).put("goods_money", SDK.getInstance().formatFloat(money, ".00"));
				//更新数据库的数量
				DBManager.addMedicine(dataList.get(position).get("goods_id")+"",
						dataList.get(position).get("goods_image")+"",
						dataList.get(position).get("goods_name")+"",
						Float.parseFloat(dataList.get(position).get("goods_price")+""),1,
						mContext);
			}
		});
		model.box_product_sub.setTag(model.pro_check_box);
		model.box_product_sub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(numEdit.getText()+"");
				// A count of 1 cannot go lower; only a toast is shown, and the row, the totals and
				// the database stay unchanged.
				if(num<=1){
					SDK.getInstance().showToast(mContext, "数量不能小于1");
				}else{
					num--;
					numEdit.setText(num+"");
					moneyText.setText("￥"+SDK.getInstance().formatFloat(Float.parseFloat(dataList.get(position).get("goods_price")+"")*num, ".00"));
					CheckBox cb = (CheckBox)v.getTag();
					if(cb.isChecked()){
						numText.setText(Integer.parseInt(numText.getText()+"")-1+"");
						allMoneyText.setText(SDK.getInstance().formatFloat(Float.parseFloat(allMoneyText.getText()+"") - Float.parseFloat(dataList.get(position).get("goods_price")+""), ".00")+"");
					}
					dataList.get(position).put("goods_num", num+"");
					// Minus passes -1 to addMedicine, the same call that the plus button makes
					// with 1, so one method moves the stored count both ways.
					dataList.get(position).put("goods_money", SDK.getInstance().formatFloat(Float.parseFloat(dataList.get(position).get("goods_price")+"")*num, ".00"));
					//更新数据库的数量
					DBManager.addMedicine(dataList.get(position).get("goods_id")+"",
							dataList.get(position).get("goods_image")+"",
							dataList.get(position).get("goods_name")+"",
							Float.parseFloat(dataList.get(position).get("goods_price")+""),-1,
							mContext);
				}
			}
		});
		// 右侧按钮点击时回调监听
		model.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onRightItemClick(v, position, dataList.get(position));
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 初始化选择标志
	 */
	private void initDate() {
		// Marks positions 0 to size-1 as selected in the shared static map; entries for higher
		// positions left by an earlier, longer list stay as they were.
		for (int i = 0; i < dataList.size(); i++) {
			getIsSelected().put(i, true);
		}
	}
	
	/**
	 * 设置右按钮的监听
	 * @param listener
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
	
	/**
	 * 右按钮的监听接口
	 * 
	 */
	public interface onRightItemClickListener{
		void onRightItemClick(View v,int position,Map<String, Object> paras);
	}
	
	/**
	 * Returns the live static map rather than a copy, so outside code that changes it also changes
	 * what getView shows.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

}
