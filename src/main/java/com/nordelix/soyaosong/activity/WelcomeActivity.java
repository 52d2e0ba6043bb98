/*
 * Lets the user pick one of six cities on a welcome screen. Each tap stores that city's id, name,
 * logo resource and pharmacy name in the preferences from PreferencesManager, then opens
 * MainFragmentActivity and closes this screen. init must run before setOnclick, because it loads
 * the preferences and the two views that setOnclick wires.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.manager.PreferencesManager;

public class WelcomeActivity extends Activity implements View.OnClickListener{ 
	/**
	 * Set in init and read in onClick; being static, it is shared by every instance of this
	 * activity.
	 */
	private static SharedPreferences ps; 
	private TextView welcome_city_sjz;
	private TextView welcome_city_tj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activty);
		init();
		setOnclick();
	}
	/**
	 * 初始化组件
	 */
	private void init() {
		ps = PreferencesManager.initialize(WelcomeActivity.this);
		welcome_city_sjz = (TextView)findViewById(R.id.welcome_city_sjz);
		welcome_city_tj = (TextView)findViewById(R.id.welcome_city_tj);
		initCityButton(R.id.welcome_city_4);
		initCityButton(R.id.welcome_city_6);
		initCityButton(R.id.welcome_city_7);
		initCityButton(R.id.welcome_city_8);
	}
	/**
	 * 设置onclick监听
	 */
	private void setOnclick() {
		welcome_city_sjz.setOnClickListener(this);
		welcome_city_tj.setOnClickListener(this);
	}
	
	/**
	 * Makes this activity the click listener for a city view found by id; these four views keep no
	 * field, because onClick tells them apart by view id alone.
	 */
	private void initCityButton(int resourceId) {
		TextView tv = (TextView)findViewById(resourceId);
		tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences.Editor ed = ps.edit();
		switch (v.getId()) {
		case R.id.welcome_city_sjz:
			ed.putString("city_id", APPConfig.SJZ_CITY_ID);
			ed.putString("city_name", "石家庄");
			ed.putInt("city_logo", R.drawable.logo_sjz);
			ed.putString("pharmacy_name", "石家庄乐仁堂");
			// commit writes synchronously, so the values are stored before MainFragmentActivity is
			// started below.
			ed.commit();
			break;
		case R.id.welcome_city_tj:
			ed = ps.edit();
			ed.putString("city_id", APPConfig.TJ_CITY_ID);
			ed.putString("city_name", "天津");
			ed.putInt("city_logo", R.drawable.logo_tj);
			ed.putString("pharmacy_name", "瑞澄大药房");
			ed.commit();
			break;
		case R.id.welcome_city_6:
			changeCity(ed,APPConfig.HA_CITY_ID,"淮安",R.drawable.logo6,"淮安广济大药房");
			break;
		case R.id.welcome_city_4:
			changeCity(ed,"4","萍乡",R.drawable.logo4,"天顺大药房");
			break;
		case R.id.welcome_city_7:
			changeCity(ed,"7","泰州",R.drawable.logo7,"隆泰源大药房");
			break;
		case R.id.welcome_city_8:
			changeCity(ed,"8","盐城",R.drawable.logo8,"东方红大药房");
			break;
		default:
			break;
		}

		// Runs after every click, including an unknown id in the default branch, which opens the
		// main screen without changing the stored city; finish takes this screen off the back
		// stack.
		Intent it = new Intent(WelcomeActivity.this,MainFragmentActivity.class);
		startActivity(it);
		this.finish();
	}
	
	/**
	 * The editor passed in is replaced by a fresh one from ps, which writes the same four keys as
	 * the two inline cases.
	 */
	private void changeCity(SharedPreferences.Editor ed,String cityId,String cityName,int logoId,String name){
		ed = ps.edit();
		ed.putString("city_id", cityId);
		ed.putString("city_name", cityName);
		ed.putInt("city_logo", logoId);
		ed.putString("pharmacy_name", name);
		ed.commit();
	}
}
