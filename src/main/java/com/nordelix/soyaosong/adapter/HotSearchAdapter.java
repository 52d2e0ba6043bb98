/*
 * Shows a list of search words, either hot words or the user's past searches, chosen by type. In
 * the record type each row also gets a delete icon. Tapping it removes the word through an SQLTask
 * and refreshes the list when the task reports success. The icon's tag holds the row's position,
 * which getView rewrites on every bind.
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
import com.nordelix.soyaosong.http.task.SQLTask;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends BaseAdapter {
	
	/**
	 * Type values passed to the constructor; only TYPE_RECORD adds the delete icon.
	 */
	public static final int TYPE_HOT=1;
	public static final int TYPE_RECORD=2;
	private int type;

	private List<String> hots;
	private Context mContext;

	public HotSearchAdapter(Context context, List<String> hots,int type) {

		mContext = context;
		this.type=type;
		setItems(hots);

	}

	public void setItems(List<String> hots) {

		// A null list becomes an empty one, so getCount returns 0.
		if (hots != null) {
			this.hots = hots;
		} else {
			this.hots = new ArrayList<String>();
		}
	}

	public int getCount() {

		return hots.size();
	}

	public Object getItem(int position) {

		return hots.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		HotsHolder mHolder;
		if (convertView == null) {
			mHolder = new HotsHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tv_hot_search_item, null);
			mHolder.tv_hot = (TextView) convertView
					.findViewById(R.id.tv_lrt_hot_search_item);
			// The icon and its listener are set up once per inflated row; a recycled row keeps
			// them and only its tag is updated below.
			if(type==TYPE_RECORD){
				mHolder.iv_hot=(ImageView) convertView.findViewById(R.id.iv_lrt_hot_search_item_delete);
				mHolder.iv_hot.setVisibility(View.VISIBLE);
				mHolder.iv_hot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// the row may be recycled, so read its current position from the tag
						final int index = (Integer) v.getTag();
						final String word = hots.get(index);
						new SQLTask(mContext, SQLTask.DELETE_SINGLE, null, new SQLTask.SQLTaskListener() {
							
							@Override
							public void onSearchResult(Object result) {
								// The entry is removed only when the task returns the String "1".
								// Removal takes the word read at click time, as an earlier delete
								// may have moved it since.
								if(result instanceof String && ((String)result).equals("1")){
									hots.remove(word);
									// The list object is unchanged, so this only reassigns it;
									// notifyDataSetChanged is what redraws the rows.
									setItems(hots);
									notifyDataSetChanged();
								}
							}
						}).execute(new String[]{hots.get(index)});		
					}
				});
			}
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (HotsHolder) convertView.getTag();
		}
		// Only record rows have the icon; for hot rows iv_hot stays null.
		if (mHolder.iv_hot != null) {
			mHolder.iv_hot.setTag(position);
		}
		mHolder.tv_hot.setText(""+hots.get(position));
		
		

		return convertView;
	}

	class HotsHolder {

		public TextView tv_hot;
		private ImageView iv_hot;

	}
}
