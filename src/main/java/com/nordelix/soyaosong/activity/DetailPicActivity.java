/*
 * Shows a full-screen pager of images whose URLs come from the "pics" string-list extra, with one
 * dot per image marking the current page. onCreate creates the loader, binds views and reads the
 * list, then builds the dots, image views and adapter in that order. Tapping any image closes the
 * screen. PicAdapter is a list adapter that loads each URL into a recycled row's image view.
 */
package com.nordelix.soyaosong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelix.soyaosong.BaseActivity;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.adapter.GoodsDetailImageAdapter;
import com.nordelix.soyaosong.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailPicActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private List<String> pic_address;
	private ViewGroup groupDot;
	private ViewPager viewPagerImage;
	private ImageView[] mImageViews;
	public ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_pic_detail);
		// Created before initPics, which loads each image through it.
		imageLoader = new ImageLoader(this);

		init();
		getData();
		initPics();
	}

	private void getData() {
		Intent intent = getIntent();
		pic_address = intent.getStringArrayListExtra("pics");
	}

	private void init() {
		groupDot = (ViewGroup) findViewById(R.id.view_group_dot);
		viewPagerImage = (ViewPager) findViewById(R.id.lrt_goods_detail_image);
	}

	private View[] dots;

	private void putDots(int i) {
		dots = new View[i];
		for (int j = 0; j < dots.length; j++) {
			View imageView = new View(DetailPicActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			dots[j] = imageView;
			if (j == 0) {
				dots[j].setBackgroundResource(R.drawable.shape_dot_current);
			} else {
				dots[j].setBackgroundResource(R.drawable.shape_dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(20, 20));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			groupDot.addView(imageView, layoutParams);
		}
	}

	private void putImageToImageView(int size) {
		mImageViews = new ImageView[size];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView iv = new ImageView(DetailPicActivity.this);
			mImageViews[i] = iv;
			// Index i of mImageViews holds pic_address.get(i), and the adapter relies on that
			// match.
			imageLoader.DisplayImage(pic_address.get(i), mImageViews[i]);
			// Every image closes the screen when tapped.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void initPics() {
		putDots(pic_address.size());
		putImageToImageView(pic_address.size());
		// The false flag here differs from the product screen's true; how the adapter uses it is
		// decided inside GoodsDetailImageAdapter.
		viewPagerImage.setAdapter(new GoodsDetailImageAdapter(DetailPicActivity.this, mImageViews, pic_address, false));
		viewPagerImage.setOnPageChangeListener(DetailPicActivity.this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Maps the page position into the image range; for example, position 5 with 2 images
		// selects dot 1.
		setImageBackground(position % mImageViews.length);
	}

	/**
	 * Marks only the selected dot as current and resets every other dot.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dots.length; i++) {
			if (i == selectItems) {
				dots[i].setBackgroundResource(R.drawable.shape_dot_current);
			} else {
				dots[i].setBackgroundResource(R.drawable.shape_dot_normal);
			}
		}
	}

	/**
	 * List adapter over image URLs; setPics swaps a null list for an empty one, so getCount never
	 * sees null.
	 */
	class PicAdapter extends BaseAdapter {
		private List<String> pics;
		private Context mContext;
		private ImageLoader imageLoader;

		class PicHolder {
			public ImageView iv;
		}

		public PicAdapter(List<String> pics, Context mContext) {
			super();
			this.mContext = mContext;
			this.imageLoader = new ImageLoader(mContext);
			this.setPics(pics);
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no convertView; a recycled row reuses its
			// holder from the tag and skips findViewById.
			PicHolder ph = null;
			if (convertView == null) {
				ph = new PicHolder();
				LayoutInflater inflater = LayoutInflater.from(this.mContext);
				convertView = inflater.inflate(R.layout.list_item_iv, null);
				ph.iv = (ImageView) convertView.findViewById(R.id.iv_lrt_pic_detail_item);
				convertView.setTag(ph);
			} else {
				ph = (PicHolder) convertView.getTag();
			}
			// Concatenating "" turns a null entry into the text "null" rather than passing null to
			// the loader.
			imageLoader.DisplayImage(pics.get(position) + "", ph.iv);

			return convertView;
		}

		public void setPics(List<String> l) {
			if (l != null) {
				this.pics = l;
			} else {
				this.pics = new ArrayList<String>();
			}
		}

	}
}
