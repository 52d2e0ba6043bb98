/*
 * Collects a new phone number and returns it to the caller. A button press validates the trimmed
 * text against REG. Valid input goes back under the extra "phone_number" with result code 999 and
 * the screen closes. Invalid input only shows a toast.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordelix.soyaosong.R;

import java.util.regex.Pattern;

public class PhoneNumberChangeActivity extends Activity implements View.OnClickListener{
	private EditText et_number;
	private Button btn_sure;
	/**
	 * Pattern.matches must match the whole string: a 1 followed by ten digits, 11 digits in all.
	 * "13800000000" passes and "+8613800000000" fails.
	 */
	private final String REG="[1]\\d{10}";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_number_change);
		initView();//初始化视图
	}
	/**
	 * 
	 * @Description 方法功能:初始化视图
	 */
	private void initView() {
		et_number=(EditText) findViewById(R.id.et_phone_number_change);
		btn_sure=(Button) findViewById(R.id.btn_phone_number_change);
		
		btn_sure.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// getNumber returns null for empty or non-matching text, so only a validated number gets
		// past the first check.
		String number=getNumber();
		// Input that is empty or does not match is refused with a toast, and the screen stays.
		if(number==null||number.isEmpty()){
			Toast.makeText(this, "请确认输入的是连续的11位电话号码", Toast.LENGTH_SHORT).show();
        	return;
		}
		if(number!=null&&!number.isEmpty()){
			// The launching intent is reused to carry the number back.
			Intent intent=getIntent();
			intent.putExtra("phone_number", number);
			setResult(999, intent);
        	finish();
		}else{
			Toast.makeText(this, "请确认输入的是连续的11位电话号码", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 
	 * @Description 方法功能:解析当框内的文字
	 */
	private String getNumber() {
		String number=null;
		Editable editAble=et_number.getText();
		if(editAble!=null){
			String str=editAble.toString();
			if(str!=null){
				str=str.trim();
				//判断str的合法性
				boolean b=Pattern.matches(REG, str);
				if(b)//说明输入的号码是合法的
				{
					number=str;
				}
			}
		}
		
		return number;
	}
}
