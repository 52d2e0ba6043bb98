/*
 * Binds favourite goods to rows with a checkbox, a tappable left part and a fixed-width right
 * part; each item is a string map with goods_id, goods_thumb, goods_name and shop_price. The
 * checked rows are kept in lrt_listChecked. Per-row checkboxes and setCb_Checked's select-all both
 * change that list, and getCheckedList hands it out. Tapping the left part opens DetailActivity
 * with the goods id, and tapping the right part reports the row to a listener set from outside.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.activity.DetailActivity;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏界面列表视图的的适配器
 * 
 */
public class CollectionsAdater extends BaseAdapter {

	class CollectionHolder {
		public CheckBox cb_collection;
		public ImageView iv_thumb;
		public TextView tv_price;
		public TextView tv_name;
		public LinearLayout ll_left;
		public RelativeLayout rl_right;
	}
	private Context context;
	private List<Map<String,String>> list;
	/* 选择框状态标志 */
	private boolean isCheckPressed = false;
	private boolean check = false;
	/**
	 * Holds the same map objects as list, so contains and remove rely on Map equality, and two
	 * rows with equal contents count as one.
	 */
	private List<Map<String,String>> lrt_listChecked;
	private ImageLoader imageLoader;
	private int mRightWidth;
	private onRightItemClickListener mListener = null;
	/**
	 * 重写构造方法，填充数据。
	 */
	public CollectionsAdater(Context context,List<Map<String,String>> list,int width){
		this.context = context;
		this.mRightWidth = width;
		imageLoader = new ImageLoader(context);
		this.lrt_listChecked = new ArrayList<Map<String,String>>();
		setItems(list);
	}
	/**
	 * A null list is replaced by an empty one, so getCount and getView never see null; setItems
	 * itself does not call notifyDataSetChanged.
	 */
	public void setItems(List<Map<String,String>> list){
		if(list!=null){
			this.list = list;
		}else{
			this.list = new ArrayList<Map<String,String>>();
		}
	}
	
	/**
	 * 设置全选的状态
	 * @param isCheckPressed
	 * @param check
	 */
	public void setCb_Checked(boolean isCheckPressed,boolean check) {
		this.isCheckPressed = isCheckPressed;
		this.check = check;
		// Only a press of select-all changes the set. True adds every row not yet held; false
		// starts a new empty list, which leaves unchanged any list obtained earlier from
		// getCheckedList. The view is refreshed in either case.
		if (isCheckPressed) {
			if(check){
				for(final Map<String,String> map : list){
					if(!lrt_listChecked.contains(map)){
						lrt_listChecked.add(map);
					}
				}
			}else{
				this.lrt_listChecked = new ArrayList<Map<String,String>>();
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * 返回选中的item
	 * @return
	 */
	public List<Map<String,String>> getCheckedList(){
		return lrt_listChecked;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the row's map.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectionHolder ch = null;
		if(convertView == null){
			ch = new CollectionHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_view_item_collection, null);
			ch.cb_collection = (CheckBox)convertView.findViewById(R.id.cb_list_view_collection);
			ch.iv_thumb = (ImageView)convertView.findViewById(R.id.iv_lrt_collection_lv_item_thumb);
			ch.tv_price = (TextView)convertView.findViewById(R.id.tv_lrt_collection_lv_item_price);
			ch.tv_name = (TextView)convertView.findViewById(R.id.tv_lrt_collection_lv_item_name);
			ch.ll_left = (LinearLayout)convertView.findViewById(R.id.ll_lrt_collection_item_left);
			ch.rl_right = (RelativeLayout)convertView.findViewById(R.id.rl_lrt_collection_item_right);
			convertView.setTag(ch);
		}else{
			ch = (CollectionHolder)convertView.getTag();
		}
		
		// A null entry still gets its checkbox and listeners; only the image and text binding
		// below skip it.
		final Map<String,String> map = list.get(position);
		// 设置左右两部分的固定宽度
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ch.ll_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		ch.rl_right.setLayoutParams(lp2);
		
		// The checkbox shows whether this row is in lrt_listChecked, which select-all fills or
		// empties. The recycled view's old listener is dropped first, so setting it changes no
		// other row's entry.
		ch.cb_collection.setOnCheckedChangeListener(null);
		ch.cb_collection.setChecked(lrt_listChecked.contains(map));
		// Ticking adds this row's map once and unticking removes it; the contains checks keep
		// duplicates out.
		ch.cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(!lrt_listChecked.contains(map)){
						lrt_listChecked.add(map);
					}
				}else{
					if(lrt_listChecked.contains(map)){
						lrt_listChecked.remove(map);
					}
				}
			}
		});
		if(map!=null){
			imageLoader.DisplayImage(map.get("goods_thumb"), ch.iv_thumb);
			String title = map.get("goods_name");
			String price = "￥"+map.get("shop_price");
			ch.tv_name.setText(title);
			ch.tv_price.setText(price);
		}
		ch.rl_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					// Reads list at click time, so after setItems the position indexes into the
					// new list.
					mListener.onRightItemClick(v, position, list.get(position));
				}
			}
		});
		
		// Opens DetailActivity from the adapter's context, passing the goods id as the goods_id
		// extra.
		ch.ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String goodsId = list.get(position).get("goods_id");
				Intent intent = new Intent(context,DetailActivity.class);
				intent.putExtra("goods_id", goodsId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * 右按钮的监听接口
	 * 
	 */
	public interface onRightItemClickListener{
		void onRightItemClick(View v,int position,Map<String, String> paras);
	}
	
	/**
	 * 设置右按钮的监听
	 * @param listener
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
	
}
