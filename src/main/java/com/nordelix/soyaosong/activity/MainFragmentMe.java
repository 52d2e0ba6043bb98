/*
 * Shows the personal tab. It switches between a logged-out panel with a login button and a
 * personal-centre panel that shows the user's full name and user name. updateUserInfo reads the
 * current user from SDK on every onResume and whenever the handler receives UPDATE_USER_INFO, so
 * other code can refresh the panel by posting that message through getHandler. The order and
 * favourite entries open their screens only when SDK reports a login; otherwise they call
 * SDK.noLogin.
 */
package com.nordelix.soyaosong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.util.UserInfo;

public class MainFragmentMe extends Fragment implements OnClickListener {
	/**
	 * Message code that makes the handler re-read the user.
	 */
	public static final int UPDATE_USER_INFO = 1;
	// 个人中心,未显示登陆界面
	private RelativeLayout main_fragment_me_no_login_RL,rl_Personal_Center;
	private RelativeLayout rl_Collection,rl_Canceled,rl_Completed,rl_Dealing;
	private TextView lrt_me_weclome_name,main_fragment_me_phone;
	private Button main_fragment_me_login_btn;
	private ImageView iv_SetUp;
	/**
	 * Cached instance handed out by getInstance; it is created on the first call and not cleared
	 * in this class.
	 */
	private static MainFragmentMe instance;

	private UserInfo user;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int tag = msg.what;
			switch (tag) {
			case UPDATE_USER_INFO:
				// updateUserInfo touches view fields, so this message must only arrive after
				// onCreateView has run.
				updateUserInfo();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment_me, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here picks up a login or logout made in another activity when the tab returns
		// to the foreground.
		updateUserInfo();
	}

	private void updateUserInfo() {
		user = SDK.getInstance().getUser();
		// A null user means logged out; after each call, exactly one of the two panels is visible.
		if (user == null) {
			main_fragment_me_no_login_RL.setVisibility(View.VISIBLE);
			rl_Personal_Center.setVisibility(View.GONE);
		} else {
			rl_Personal_Center.setVisibility(View.VISIBLE);
			main_fragment_me_no_login_RL.setVisibility(View.GONE);
			lrt_me_weclome_name.setText(user.getFull_name());
			main_fragment_me_phone.setText(user.getUser_name());
		}
	}

	private void initView(View v) {
		iv_SetUp = (ImageView) v.findViewById(R.id.lrt_set);
		rl_Collection = (RelativeLayout) v.findViewById(R.id.rl_main_fragment_me_collection);
		rl_Canceled = (RelativeLayout) v.findViewById(R.id.rl_lrt_main_fragment_me_order_canceled);
		rl_Completed = (RelativeLayout) v.findViewById(R.id.rl_lrt_main_fragment_me_order_completed);
		rl_Dealing = (RelativeLayout) v.findViewById(R.id.rl_lrt_main_fragment_me_order_dealing);
		rl_Personal_Center = (RelativeLayout) v.findViewById(R.id.main_fragment_me_personal_center_RL);
		main_fragment_me_no_login_RL = (RelativeLayout) v.findViewById(R.id.main_fragment_me_no_login_RL);
		main_fragment_me_login_btn =  (Button) v.findViewById(R.id.main_fragment_me_login_btn);
		lrt_me_weclome_name = (TextView) v.findViewById(R.id.lrt_me_weclome_name);
		main_fragment_me_phone = (TextView) v.findViewById(R.id.main_fragment_me_phone);
		iv_SetUp.setOnClickListener(this);
		rl_Collection.setOnClickListener(this);
		rl_Canceled.setOnClickListener(this);
		rl_Completed.setOnClickListener(this);
		rl_Dealing.setOnClickListener(this);
		rl_Collection.setOnClickListener(this);
		rl_Personal_Center.setOnClickListener(this);
		main_fragment_me_login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lrt_set:
			startActivity(new Intent(getActivity(), SetUpActivity.class));
			break;
		// This panel is visible only while logged in, so it opens its screen without a login
		// check.
		case R.id.main_fragment_me_personal_center_RL:
			startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
			break;
		case R.id.main_fragment_me_login_btn:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		// 订单处理中
		case R.id.rl_lrt_main_fragment_me_order_dealing:
			if (SDK.getInstance().isLogin()) {
				Intent intentOrdering = new Intent(getActivity(), OrderingActivity.class);
				startActivity(intentOrdering);
			} else {
				SDK.getInstance().noLogin(getActivity());
			}
			break;
		// 完成订单
		case R.id.rl_lrt_main_fragment_me_order_completed:
			if (SDK.getInstance().isLogin()) {
				Intent intentOrdered = new Intent(getActivity(), OrderedActivity.class);
				startActivity(intentOrdered);
			} else {
				SDK.getInstance().noLogin(getActivity());
			}
			break;
		// 取消订单
		case R.id.rl_lrt_main_fragment_me_order_canceled:
			if (SDK.getInstance().isLogin()) {
				Intent intentOrderCancel = new Intent(getActivity(), OrderCancelActivity.class);
				startActivity(intentOrderCancel);
			} else {
				SDK.getInstance().noLogin(getActivity());
			}
			break;
		// 收藏按钮
		case R.id.rl_main_fragment_me_collection:
			if (SDK.getInstance().isLogin()) {
				Intent intentCollection = new Intent(getActivity(), CollectionActivity.class);
				startActivity(intentCollection);
			} else {
				SDK.getInstance().noLogin(getActivity());
			}
			break;
		default:
			break;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static MainFragmentMe getInstance() {
		if (instance == null) {
			instance = new MainFragmentMe();
		}
		return instance;
	}
}
