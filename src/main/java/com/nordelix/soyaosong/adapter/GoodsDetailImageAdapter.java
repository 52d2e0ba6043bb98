/*
 * Pages a fixed array of prebuilt ImageViews in a ViewPager, one view per position. It can also
 * make each image open the full-screen picture screen. instantiateItem attaches the view for a
 * position and returns that same view as the page key, isViewFromObject matches by identity, and
 * destroyItem detaches it again, so views are reused and never created here.
 */
package com.nordelix.soyaosong.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordelix.soyaosong.activity.DetailPicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片的翻页适配器。openPics为true时点击图片打开全屏的DetailPicActivity
 */
public class GoodsDetailImageAdapter extends PagerAdapter {
	private Context mContext;
	private ImageView[] mImageViews;
	private List<String> mUrls;

	public GoodsDetailImageAdapter(Context context, ImageView[] imageViews, List<String> urls, boolean openPics) {
		mContext = context;
		mImageViews = imageViews;
		mUrls = urls;
		if (openPics) {
			// Every image gets the same listener, and a click sends the whole URL list under
			// "pics", not just the tapped image.
			for (ImageView iv : imageViews) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, DetailPicActivity.class);
						// The list is copied into a new ArrayList because putStringArrayListExtra
						// takes an ArrayList, while mUrls may be any List.
						intent.putStringArrayListExtra("pics", new ArrayList<String>(mUrls));
						mContext.startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public int getCount() {
		// The view array, not mUrls, sets the page count.
		return mImageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mImageViews[position]);
		return mImageViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
