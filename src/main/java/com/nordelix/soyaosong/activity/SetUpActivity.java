/*
 * Runs the settings screen, where every tappable view shares one click handler. Tapping the bell
 * toggles the stored "notify" preference between "true" and "false" and swaps its icon to match.
 * The update entry asks the server for version data and hands a successful reply to
 * DownloadManager. The help, complaints and service entries open their screens, the phone row
 * shows a hotline dialog, and the back row closes the screen.
 */
package com.nordelix.soyaosong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelix.soyaosong.R;
import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.task.VersionTask;
import com.nordelix.soyaosong.manager.DownloadManager;
import com.nordelix.soyaosong.view.MyDialog;

import org.json.JSONObject;

public class SetUpActivity extends Activity implements View.OnClickListener{
	private LinearLayout lrt_go_back,ll_Phone;
	private ImageView iv_notify;
	private TextView setup_help_center, setup_complaints, setup_service_protol, setup_update;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		initView();
	}
	
	private void initView() {
		ll_Phone = (LinearLayout) findViewById(R.id.ll_setup_phone);
		setup_help_center = (TextView) findViewById(R.id.setup_help_center);
		setup_complaints = (TextView) findViewById(R.id.setup_complaints);
		setup_service_protol = (TextView) findViewById(R.id.setup_service_protol);
		lrt_go_back = (LinearLayout)findViewById(R.id.lrt_go_back);
		iv_notify = (ImageView)findViewById(R.id.iv_setup_notifaication_close);
		setup_update = (TextView)findViewById(R.id.setup_update);
		
		lrt_go_back.setOnClickListener(this);
		
		ll_Phone.setOnClickListener(this);
		setup_help_center.setOnClickListener(this);
		setup_complaints.setOnClickListener(this);
		setup_service_protol.setOnClickListener(this);
		iv_notify.setOnClickListener(this);
		setup_update.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Stays null for cases that do not navigate; a non-null intent is started once after the
		// switch.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_setup_notifaication_close:
			// The preference is a string and defaults to "false". Boolean.valueOf yields true only
			// for "true", ignoring case, so an unset value is treated as off and the first tap
			// turns it on.
			String notify = SDK.getInstance().getPreValueByKey(SetUpActivity.this, "notify", "false");
			boolean isnotify = Boolean.valueOf(notify);
			if(isnotify){
				iv_notify.setImageResource(R.drawable.lrt_setup_notification_close);
				SDK.getInstance().setPreValueByKey(this, "notify", "false");
			}else{
				iv_notify.setImageResource(R.drawable.lrt_setup_notification_open);
				SDK.getInstance().setPreValueByKey(this, "notify", "true");
			}
			break;
		case R.id.setup_update:
			// The reply string is parsed into a ResponseResult. A succeed value of 1 reads
			// "version" and "url" from the "version" object and passes them to checkUpdateInfo
			// with true. Any other status toasts its error description. A parse that yields null
			// shows one fixed toast, a null reply shows another, and exceptions are only printed.
			VersionTask version = new VersionTask(SetUpActivity.this, true, new VersionTask.VersionTaskListener(){
				@Override
				public void onFinished(String result) {
					try {
						if(result != null){
							ResponseResult res = JSONToModel.getResult(result);
							if(res != null){
								if(res.getStatus() != null && res.getStatus().getSucceed() == 1){
									JSONObject resultObj = res.getResult().getJSONObject("version");
									String versionCode = resultObj.getString("version");
									String downLoadURL = resultObj.getString("url");
									DownloadManager mManager = new DownloadManager(SetUpActivity.this);
									mManager.checkUpdateInfo(versionCode, downLoadURL, true);
								}else{
									SDK.getInstance().showToast(SetUpActivity.this, res.getStatus().getError_desc());
								}
							}else{
								SDK.getInstance().showToast(SetUpActivity.this, "加载失败");
							}
						}else{
							SDK.getInstance().showToast(SetUpActivity.this, "网络错误");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			version.execute();
			break;
			
		case R.id.setup_help_center:
			intent = new Intent(SetUpActivity.this,HelpCenterActivity.class);
			break;
		case R.id.setup_complaints:
			intent = new Intent(SetUpActivity.this,ComplaintsActivity.class);
			break;
		case R.id.ll_setup_phone:
			this.showCallDialog();
			break;
		case R.id.setup_service_protol:
			intent = new Intent(SetUpActivity.this,ServiceActivity.class);
			break;
		case R.id.lrt_go_back:
			SetUpActivity.this.finish();
			break;
		default:
			break;
		}
		if(intent != null){
			startActivity(intent);
		}
	}

	private void showCallDialog() {
		MyDialog dialog = new MyDialog(SetUpActivity.this, 0);
		dialog.createDialog(SetUpActivity.this, R.layout.dialog_hot_line, null, null);
		dialog.show();
		// Stretch the dialog to the full screen width
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Sets the dialog window's width to the screen width in pixels; it is applied after
		// show().
		p.width = this.getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(p);
	}
	
}
