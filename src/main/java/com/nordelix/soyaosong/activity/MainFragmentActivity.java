/*
 * Hosts the app's four-page main screen: a ViewPager shows four fragments, and four tab bars, each
 * an icon and a label, switch pages on click and are restyled when a page is selected. onCreate
 * must call init before it sets the adapter, because init finds viewPager and fills fragmentList.
 * The static viewPager and handler let other classes change pages through goView and turnToType,
 * and let them update the cart badge by sending UPDATE_CART_COUNT messages. At start it also runs
 * a version check and hands the version and url from the JSON reply to DownloadManager. Pressing
 * back twice within two seconds finishes the activity and ends the process.
 */
package com.nordelix.soyaosong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.VersionTask;
import com.nordelix.soyaosong.manager.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity {
	/**
	 * Filled by init in the order index, type, box, me. Positions 0 to 3 must match the tab click
	 * indices and the cases in changeTaStyle.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Time in milliseconds of the last back press that showed the toast. Starting at 0 means the
	 * first press always shows it.
	 */
	private long exitTime = 0;
	private ImageView lrt_main_tag_index_IV, lrt_main_tag_type_IV, lrt_main_tag_box_IV, lrt_main_tag_me_IV;
	/**
	 * Value of msg.what that the handler treats as a cart badge refresh. msg.arg1 carries the new
	 * count.
	 */
	public static final int UPDATE_CART_COUNT = 0x1;
	private TextView lrt_main_tag_index_TV, lrt_main_tag_type_TV, lrt_main_tag_box_TV, lrt_main_tag_me_TV,
			main_tag_cart_count;
	private LinearLayout main_tag_index_LL, main_tag_type_LL, main_tag_box_LL, main_tag_me_LL;
	/**
	 * Static so that goView and turnToType can reach it without an instance. It is only set in
	 * init, so those calls need onCreate to have run first.
	 */
	private static ViewPager viewPager;
	private static MainFragmentActivity instance;
	/**
	 * Replaced by initHandler each time onCreate runs. It is created on the main thread, so its
	 * messages and posts run there.
	 */
	private static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity);

		// Must come before setAdapter, because it assigns viewPager and adds the four fragments
		// the adapter serves.
		init();
		viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initHandler();
		updateVersion();
	}

	/**
	 * Serves the activity's shared fragment list by position, with no copy of its own.
	 */
	public class myPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;

		}

		@Override
		public Fragment getItem(int position) {
			// Gives null for a null or empty list. Otherwise position must be in 0..size-1.
			return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		main_tag_index_LL = (LinearLayout) findViewById(R.id.lrt_main_tag_index_LL);
		main_tag_type_LL = (LinearLayout) findViewById(R.id.lrt_main_tag_type_LL);
		main_tag_box_LL = (LinearLayout) findViewById(R.id.lrt_main_tag_box_LL);
		main_tag_me_LL = (LinearLayout) findViewById(R.id.lrt_main_tag_me_LL);

		lrt_main_tag_index_TV = (TextView) findViewById(R.id.lrt_main_tag_index_TV);
		lrt_main_tag_type_TV = (TextView) findViewById(R.id.lrt_main_tag_type_TV);
		lrt_main_tag_box_TV = (TextView) findViewById(R.id.lrt_main_tag_box_TV);
		lrt_main_tag_me_TV = (TextView) findViewById(R.id.lrt_main_tag_me_TV);

		lrt_main_tag_index_IV = (ImageView) findViewById(R.id.lrt_main_tag_index_IV);
		lrt_main_tag_type_IV = (ImageView) findViewById(R.id.lrt_main_tag_type_IV);
		lrt_main_tag_box_IV = (ImageView) findViewById(R.id.lrt_main_tag_box_IV);
		lrt_main_tag_me_IV = (ImageView) findViewById(R.id.lrt_main_tag_me_IV);

		main_tag_cart_count = (TextView) findViewById(R.id.main_tag_cart_count);
		// The badge is only shown here when the count is positive. Later changes arrive as
		// UPDATE_CART_COUNT messages.
		if (SDK.getInstance().getCartCount() > 0) {
			main_tag_cart_count.setText("" + SDK.getInstance().getCartCount());
			main_tag_cart_count.setVisibility(View.VISIBLE);
		}

		// These page indices must match the order in which fragments are added below.
		main_tag_index_LL.setOnClickListener(new MyOnClickListener(0));
		main_tag_type_LL.setOnClickListener(new MyOnClickListener(1));
		main_tag_box_LL.setOnClickListener(new MyOnClickListener(2));
		main_tag_me_LL.setOnClickListener(new MyOnClickListener(3));

		fragmentList.add(new MainFragmentIndex());
		fragmentList.add(new MainFragmentType());
		fragmentList.add(new MainFragmentBox());
		fragmentList.add(new MainFragmentMe());
	}

	public static void goView(int viewNum) {
		viewPager.setCurrentItem(viewNum);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the two-press check in exit and reports the key as not handled. Other keys get
		// the default handling.
		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			retVal = false;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * On a reply whose status succeed is 1, it reads version and url from result.version and
	 * passes them to checkUpdateInfo. A null reply, another status, or a parse error does nothing
	 * apart from printing the stack trace.
	 */
	private void updateVersion() {
		VersionTask version = new VersionTask(this, false, new VersionTask.VersionTaskListener() {
			@Override
			public void onFinished(String result) {
				if (result != null) {
					try {
						ResponseResult res = JSONToModel.getResult(result);
						if (res != null && res.getStatus() != null && res.getStatus().getSucceed() == 1) {
							JSONObject resultObj = res.getResult().getJSONObject("version");
							String versionCode = resultObj.getString("version");
							String downLoadURL = resultObj.getString("url");
							new DownloadManager(MainFragmentActivity.this).checkUpdateInfo(versionCode, downLoadURL, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		version.execute();
	}

	public void exit() {
		// For example, with exitTime 0 a press at 10000 shows the toast and sets exitTime to
		// 10000. A press at 11500 is 1500 ms later, which is not over 2000, so the app exits. A
		// press at 12500 instead would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			SDK.getInstance().showToast(this, "再按一次退出");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int tag = msg.what;
				switch (tag) {
				case UPDATE_CART_COUNT:
					// A count of zero or below hides the badge. For example, arg1 = 3 shows "3".
					if (msg.arg1 > 0) {
						main_tag_cart_count.setText("" + msg.arg1);
						main_tag_cart_count.setVisibility(View.VISIBLE);
					} else {
						main_tag_cart_count.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Selecting the box page asks MainFragmentBox to reload its data. Its handler is null
			// until that fragment has built its view, so the message is skipped until then.
			if (position == 2 && MainFragmentBox.getInstance().getHandler() != null) {
				MainFragmentBox.getInstance().getHandler().sendEmptyMessage(MainFragmentBox.UPDATE_BOX);
			}
			changeTaStyle(position);
		}

		/**
		 * Each case marks one tab as selected and the other three as normal. Any index outside 0
		 * to 3 leaves the styles unchanged.
		 */
		private void changeTaStyle(int index) {
			switch (index) {
			case 0:
				lrt_main_tag_index_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_selected));
				lrt_main_tag_type_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_box_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_me_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_index_IV.setImageResource(R.drawable.lrt_main_tag_index_selected);
				lrt_main_tag_type_IV.setImageResource(R.drawable.lrt_main_tag_type_normal);
				lrt_main_tag_box_IV.setImageResource(R.drawable.lrt_main_tag_box_normal);
				lrt_main_tag_me_IV.setImageResource(R.drawable.lrt_main_tag_me_normal);
				break;
			case 1:
				lrt_main_tag_index_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_type_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_selected));
				lrt_main_tag_box_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_me_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_index_IV.setImageResource(R.drawable.lrt_main_tag_index_normal);
				lrt_main_tag_type_IV.setImageResource(R.drawable.lrt_main_tag_type_selected);
				lrt_main_tag_box_IV.setImageResource(R.drawable.lrt_main_tag_box_normal);
				lrt_main_tag_me_IV.setImageResource(R.drawable.lrt_main_tag_me_normal);
				break;
			case 2:
				lrt_main_tag_index_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_type_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_box_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_selected));
				lrt_main_tag_me_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_index_IV.setImageResource(R.drawable.lrt_main_tag_index_normal);
				lrt_main_tag_type_IV.setImageResource(R.drawable.lrt_main_tag_type_normal);
				lrt_main_tag_box_IV.setImageResource(R.drawable.lrt_main_tag_box_selected);
				lrt_main_tag_me_IV.setImageResource(R.drawable.lrt_main_tag_me_normal);
				break;
			case 3:
				lrt_main_tag_index_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_type_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_box_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_normal));
				lrt_main_tag_me_TV.setTextColor(getResources().getColor(R.color.lrt_main_tag_text_selected));
				lrt_main_tag_index_IV.setImageResource(R.drawable.lrt_main_tag_index_normal);
				lrt_main_tag_type_IV.setImageResource(R.drawable.lrt_main_tag_type_normal);
				lrt_main_tag_box_IV.setImageResource(R.drawable.lrt_main_tag_box_normal);
				lrt_main_tag_me_IV.setImageResource(R.drawable.lrt_main_tag_me_selected);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Each instance is bound to a fixed page index, given when it is attached in init.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Returns the stored static instance. Only this method assigns it, and it builds one with new
	 * when none is stored.
	 */
	public static MainFragmentActivity getInstance() {
		if (instance == null) {
			instance = new MainFragmentActivity();
		}
		return instance;
	}

	/**
	 * Posts the page change through handler, so it runs on that handler's thread. This needs
	 * initHandler to have run.
	 */
	public static void turnToType(final int type) {
		handler.post(new Runnable() {
			public void run() {
				viewPager.setCurrentItem(type);

			}
		});
	}

}
