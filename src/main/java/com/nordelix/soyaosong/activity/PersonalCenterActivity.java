/*
 * Shows the logged-in user's name, sex, birthday and email, and lets the user edit each one or log
 * out. On create it asks ReqUserInfoTask for the profile using the stored uid. The reply fills
 * both the cached UserInfo held by SDK and the row labels. Each row opens a MyDialog. A successful
 * dialog result goes through dealResult, which updates the cached user and the matching label in
 * the same way. changeTextViewContent keeps each label's prefix up to the full-width colon and
 * puts the value after it.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.task.ReqUserInfoTask;
import com.nordelix.soyaosong.manager.PreferencesManager;
import com.nordelix.soyaosong.util.UserInfo;
import com.nordelix.soyaosong.view.MyDialog;
import com.nordelix.soyaosong.view.callback.DialogCallBack;

import org.json.JSONObject;

public class PersonalCenterActivity extends Activity implements View.OnClickListener{
    private LinearLayout ll_name,ll_psw,ll_sex,ll_birthday,ll_email;
	private TextView tv_name,tv_sex,tv_birthday,tv_email;
	private Button btn_exit;
	private LinearLayout lrt_go_back;//返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		getUserInfo();//得到用户信息
		initView();//初始化视图
	}
	
	/**
	 * 
	 * @Description 功能：获取登录用户信息
	 */
	private void getUserInfo() {
		// The uid comes from preferences through SDK. When none is stored, "0" is used and is
		// still sent with the request.
		String id=SDK.getInstance().getPreValueByKey(this, "uid","0");
		//登录用户信息
		new ReqUserInfoTask(this, true, new ReqUserInfoTask.ReqUserInfoTaskListener() {
			@Override
			public void onFinished(Object result) {
				// A String result is an error message shown as a toast, and a JSONObject is
				// parsed. Any other type is ignored. A missing key makes getString throw, which is
				// caught here and leaves the labels as they were.
				try {
					if(result instanceof String){
						showToast(String.valueOf(result));
					}else if(result instanceof JSONObject){
						dealWithNetData(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(new String[]{id});
	}

	/**
	 * 
	 * @Description 方法功能:初始化控制
	 */
	private void initView() {
		ll_name= (LinearLayout) findViewById(R.id.ll_personal_center_change_name);
		ll_psw= (LinearLayout) findViewById(R.id.ll_personal_center_change_psw);
		ll_sex= (LinearLayout) findViewById(R.id.ll_personal_center_change_sex);
		ll_birthday= (LinearLayout) findViewById(R.id.ll_personal_center_change_birthday);
		ll_email= (LinearLayout) findViewById(R.id.ll_personal_center_change_email);
		
		tv_name= (TextView) findViewById(R.id.tv_personal_center_change_name);
		tv_sex= (TextView) findViewById(R.id.tv_personal_center_change_sex);
		tv_birthday= (TextView) findViewById(R.id.tv_personal_center_change_birthday);
		tv_email= (TextView) findViewById(R.id.tv_personal_center_change_email);
		lrt_go_back=(LinearLayout) findViewById(R.id.lrt_go_back);
		
		btn_exit= (Button) findViewById(R.id.btn_personal_center_exit);
		
		// Every row and both buttons route to this activity's onClick.
		ll_name.setOnClickListener(this);
		ll_psw.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_birthday.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		lrt_go_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Each editable row passes its whole current label text as origon, colon prefix included.
		// The password and exit dialogs pass null.
		String origon;
		switch (v.getId()) {
			case R.id.ll_personal_center_change_name:{
				origon = tv_name.getText().toString();
				createDialog(R.layout.dialog_personal_change_name,origon);				
				break;
			}
			case R.id.ll_personal_center_change_psw:{
				
				createDialog(R.layout.dialog_personal_change_psw,null);
				
				break;
			}
			case R.id.ll_personal_center_change_sex:{
				origon = tv_sex.getText().toString();
				createDialog(R.layout.dialog_personal_change_sex,origon);
				
				break;
			}
			
			case R.id.ll_personal_center_change_birthday:{
				origon = tv_birthday.getText().toString();
				createDialog(R.layout.dialog_personal_change_birthday,origon);
				
				break;
			}
			case R.id.ll_personal_center_change_email:{
				origon = tv_email.getText().toString();
				createDialog(R.layout.dialog_personal_change_email,origon);
				
				break;
			}
			
			case R.id.btn_personal_center_exit:{
				
				createDialog(R.layout.dialog_exit_count,null);
				
				break;
			}
			case R.id.lrt_go_back:{
				// Going back only closes the screen. Nothing is saved here; edits are applied as
				// each dialog succeeds.
				finish();
				break;
			}

		}

	}
	/**
	 * 
	 * @Description 方法功能:生成对应的diaog
	 */
	private void createDialog(int id,String origon) {
		
		
		//根据要求来确定是什么dialog:
		MyDialog dialog=new MyDialog(this, 0);
		// The callback reports success, a MyDialog type constant and a result string. On failure,
		// result is the message to show.
		dialog.createDialog(this, id, origon, new DialogCallBack() {
			

			@Override
			public void onResultCallBack(boolean successful, int type, String result) {
				if(successful){
					// EXIT comes from the exit dialog, so it gets no "changed" toast. dealResult
					// then logs out.
					if(type!=MyDialog.EXIT){
						showToast("信息修改成功");
					}
					
					dealResult(type,result);
				}else{
					showToast(result);
				}
				
			}
		});
		dialog.show();
		//获取屏幕宽度  
	    WindowManager m = getWindowManager();  
	    // The dialog is widened after show() to 90% of the display width. For example, a 1080 px
	    // wide display gives 972 px.
	    Display d = m.getDefaultDisplay();  // 获取屏幕宽、高  
	    //获取对话框当前的参数值  
	    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  
	    //宽度设置为屏幕的0.9  
	    p.width = (int) (d.getWidth() * 0.9);  
	    dialog.getWindow().setAttributes(p); 
		
		
	}
	/**
	 * 
	 * @Description 方法功能:根据Type类型差曾屏幕内容
	 */
	private void dealResult(int type, String result) {
		// The cached user may be null. The labels are updated either way.
		UserInfo info=SDK.getInstance().getUser();
		switch (type) {
		case MyDialog.NAME:{
			if(info!=null){
				info.setFull_name(result);
			}
			changeTextViewContent(tv_name,result);
			break;
		}
		case MyDialog.SEX:{
			//处理逻辑
			String sex=checkSex(result);
			changeTextViewContent(tv_sex,sex);
			break;
		}
		case MyDialog.BIRTHDAY:{
			if(info!=null){
				info.setBirthday(result);;
			}
			changeTextViewContent(tv_birthday,result);
			break;
		}
		case MyDialog.EMAIL:{
			if(info!=null){
				info.setEmail(result);;
			}
			changeTextViewContent(tv_email,result);
			break;
		}
		case MyDialog.EXIT:{
			exitCurrentCount();
			break;
		}

		// Types with no case here, such as the password change, only get the toast.
		default:
			break;
		}
		
	}
	/**
	 * 
	 * @Description 方法功能:退出当前账户
	 */
	private void exitCurrentCount() {
		// Logout clears the cached user and the stored phone, password and auto_login keys, then
		// sends UPDATE_NO_LOGIN to MainFragmentBox and closes.
		SDK.getInstance().setUser(null);
		// The removals are committed synchronously before the main screen is told the user is
		// logged out.
		SharedPreferences mPerferences = PreferencesManager.initialize(this);
		SharedPreferences.Editor mEdit = mPerferences.edit();
		mEdit.remove("phone");
		mEdit.remove("password");
		mEdit.remove("auto_login");
		mEdit.commit();
		MainFragmentBox.getInstance().getHandler().sendEmptyMessage(MainFragmentBox.UPDATE_NO_LOGIN);
		finish();
	}
	/**
	 * 
	 * @Description 方法功能:处理性别显示内容
	 */
	private String checkSex(String result) {

		//1男 0 女
		int sex=Integer.parseInt(result);
		UserInfo info= SDK.getInstance().getUser();
		if(info!=null){
			info.setSex(result);
		}
		
		return sex==1?"男":"女";
	}

	/**
	 * 
	 * @Description 方法功能:处理网络返回的数据
	 */
	protected void dealWithNetData(Object result) throws Exception {
		if(result!=null&&result instanceof JSONObject){
			JSONObject obj= (JSONObject) result;
			UserInfo user=SDK.getInstance().getUser();
			// getString throws JSONException when a key is absent. The caller in getUserInfo
			// catches it.
			String full_name = obj.getString("full_name");//得到名字
			String birthday = obj.getString("birthday");//得到生日
			String email = obj.getString("email");//得到邮箱
			String sex = obj.getString("sex");//得到性别
			// The raw "1"/"0" code is cached before sex is reused for the display label. With no
			// cached user the labels are still filled.
			if(user!=null){
				user.setSex(sex);
			}
			sex=sex.equals("1")?"男":"女";
			if(user!=null){
				user.setFull_name(full_name);
				user.setEmail(email);
				user.setBirthday(birthday);
			}
			// The user object is stored back even when it is null.
			SDK.getInstance().setUser(user);
			changeTextViewContent(tv_name, full_name);//设置名字
			changeTextViewContent(tv_sex, sex);//设置性别
			changeTextViewContent(tv_birthday, birthday);//设置生日
			changeTextViewContent(tv_email, email);//设置邮箱
						
		}
		
	}
	/**
	 * 
	 * @Description 方法功能:改变textview的显示内容
	 */
	private void changeTextViewContent(TextView tv, String result) {
		// A JSON null read through getString arrives as the text "null". Null, empty and that text
		// all become an empty value.
		if(tv==null||result==null||result.isEmpty()||result.equals("null")){
			result="";
		}
		// For a label "A：b", indexOf is 1 and the tail after the colon is "b", which
		// String.replace swaps for the new value. A label with nothing after its colon gets the
		// value appended. With no colon, indexOf gives -1, so substring(0) is the whole text and
		// it is replaced entirely.
		String str=tv.getText().toString().trim();
		if((str.indexOf("：")+1)==str.length()){
			tv.append(result);
		}else{
			str=str.replace(str.substring(str.indexOf("：")+1), result);
			tv.setText(str);
		}

	}
	
	/**
	 * 
	 * @Description 方法功能:显示提示框
	 */
	protected void showToast(String result) {
		// Toasts go through SDK, with this activity as the context.
		SDK.getInstance().showToast(this, result);
		
	}
}
