/*
 * Fills a grid of recommended products, each cell showing an id, a title, member and original
 * prices, and an icon that ImageLoader loads from the item's recommend_ico value. Cells are
 * recycled through the RecommendModel holder stored in each view's tag.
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

import java.util.List;
import java.util.Map;

public class IndexRecommendAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	public IndexRecommendAdapter(Context context,
			List<Map<String, Object>> listImageItem) {
		this.mContext = context;
		// The list is kept as given with no null check, so the caller must pass a non-null list or
		// getCount throws.
		dataList = listImageItem;
		inflater = LayoutInflater.from(mContext);
		imageLoader = new ImageLoader(context);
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
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendModel gridModel;
		// Views are looked up only for a newly inflated cell; a recycled cell gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.grid_view_item_index_recommend, null);
			gridModel = new RecommendModel();

			gridModel.recommend_id = (TextView) convertView
					.findViewById(R.id.lrt_item_index_recommend_id);
			gridModel.recommend_ico = (ImageView) convertView
					.findViewById(R.id.lrt_item_index_recommend_ico);
			gridModel.recommend_title = (TextView) convertView
					.findViewById(R.id.lrt_item_index_recommend_title);
			gridModel.recommend_member_price = (TextView) convertView
					.findViewById(R.id.lrt_item_index_recommend_member_price);
			gridModel.recommend_original_price = (TextView) convertView
					.findViewById(R.id.lrt_item_index_recommend_original_price);

			convertView.setTag(gridModel);
		} else {
			gridModel = (RecommendModel) convertView.getTag();
		}

		imageLoader.DisplayImage("" + dataList.get(position).get("recommend_ico"),
				gridModel.recommend_ico);

		// The title is read with toString, so each item must hold a non-null recommend_title. The
		// other fields are joined with an empty string and show the text null when absent.
		gridModel.recommend_title.setText(dataList.get(position)
				.get("recommend_title").toString());
		gridModel.recommend_member_price.setText(""+dataList.get(position)
				.get("recommend_member_price"));
		gridModel.recommend_original_price.setText(""+dataList.get(position)
				.get("recommend_original_price"));
		gridModel.recommend_id.setText("" + dataList.get(position).get("recommend_id"));

		return convertView;
	}

	/**
	 * Holder caching a cell's views so getView skips findViewById on recycled cells.
	 */
	public final class RecommendModel {
		public TextView recommend_id, recommend_title, recommend_member_price,recommend_original_price;
		public ImageView recommend_ico;
	}

}
