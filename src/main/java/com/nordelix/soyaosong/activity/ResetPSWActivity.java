/*
 * Final step of a password reset. It receives the verification code and user name as intent extras
 * and asks for the new password twice. ResetPassWordTask sends user name, code and password. A
 * success is posted to a Handler, which shows a completion dialog. Confirming that dialog returns
 * result code 111110 with isSuccess true and closes the screen.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.http.task.ResetPassWordTask;
import com.nordelix.soyaosong.view.MyDialog;
import com.nordelix.soyaosong.view.callback.DialogCallBack;

public class ResetPSWActivity extends Activity implements View.OnClickListener{
	private EditText et_new,et_new_confirm;
	private Button btn_complete;
	private LinearLayout ll_back;//返回按钮
	private String code;//得到的校验码
	private String user_name;//得到的用户名/手机号码
	/**
	 * A Handler built without a Looper is bound to the creating thread, here the UI thread in
	 * onCreate. The task's success goes through it so the dialog is shown on that thread.
	 */
	private Handler handler;
	private boolean isSuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_psw);
		//创建handler
		createHandler();
		// Both extras are read once and passed to the task as they are, even if absent.
		code = getIntent().getStringExtra("code");
		user_name=getIntent().getStringExtra("user_name");
		init();
	}
	/**
	 * 
	 * @Description 类的功能:创建handler
	 */
	private void createHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				showCompleteDialog();
				
			}
		};
		
	}
	/**
	 * 
	 * @Description 方法功能:初始化编辑框
	 */
	private void init() {
		et_new= (EditText) findViewById(R.id.et_lrt_reset_psw_psw);
		et_new_confirm= (EditText) findViewById(R.id.et_lrt_reset_psw_cofirm_psw);
		btn_complete= (Button) findViewById(R.id.btn_lrt_reset_psw_complete);
		ll_back= (LinearLayout) findViewById(R.id.lrt_go_back);
		btn_complete.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_lrt_reset_psw_complete:{
				resetPsw();
				break;
			}
			case R.id.lrt_go_back:{
				finish();
				break;
			}

		}

	}
	/**
	 * 
	 * @Description 方法功能:重置密码
	 */
	private void resetPsw() {
		String new_psw=getEditTextContent(et_new);
		String new_psw_confirm=getEditTextContent(et_new_confirm);
		//判断有效性
		if(new_psw==null||new_psw.trim().isEmpty()||new_psw_confirm==null||new_psw_confirm.trim().isEmpty()||!(new_psw_confirm.equals(new_psw))){
			showToast("请确认两次输入的密码一致,且不为空");
			return;
		}
		
		new ResetPassWordTask(this, true, new ResetPassWordTask.ResetPassWordTaskListener() {
			@Override
			public void onFinished(Object... values) {
				// values[0] is the success flag. values[1] is read as the message only when the
				// flag is false.
				isSuccess = (Boolean) values[0];
				if (!isSuccess) {
					String result=(String) values[1];
					showToast(result);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).execute(new String[]{user_name, code, new_psw});
		
		
	}
	/**
	 * 
	 * @Description 方法功能:显示完成Dialog
	 */
	private void showCompleteDialog() {
		MyDialog dialog=new MyDialog(this, 0);
		dialog.createDialog(this, R.layout.dialog_reset_psw_success, null, new DialogCallBack() {

			@Override
			public void onResultCallBack(boolean successful, int type, String result) {
				// Only a successful dialog result closes the screen; otherwise the user stays
				// here.
				if(successful){
					Intent intent=new Intent(ResetPSWActivity.this, FindPasswordActivity.class);
					intent.putExtra("isSuccess", true);
					setResult(111110, intent );
					finish();
				}
			}
		});
		dialog.show();
		//获取屏幕宽度  
	    WindowManager m = getWindowManager();  
	    Display d = m.getDefaultDisplay();  // 获取屏幕宽、高  
	    //获取对话框当前的参数值  
	    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  
	    //宽度设置为屏幕的0.9  
	    p.width = (int) (d.getWidth() * 0.9);  
	    // The dialog also gets 40% of the display height. For example, 1920 px gives 768 px.
	    p.height = (int) (d.getHeight() * 0.4);
	    dialog.getWindow().setAttributes(p); 
		
	}
	/**
	 * 
	 * @Description 方法功能:获取编辑框的内容
	 */
	private String getEditTextContent(EditText et){
		// Returns null for a null field, otherwise the trimmed text.
		String result=null;
		Editable ed;
		String str;
		if(et!=null){
			ed=et.getText();
			if(ed!=null){
				str=ed.toString();
				if(str!=null){
					result=str.trim();
				}
			}
		}
		return result;
	}
	/**
	 * 
	 * @Description 方法功能:弹出提示框
	 */
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
