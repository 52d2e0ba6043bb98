/*
 * Logs a user in through the login action. The user name and password from params are put in a
 * map, sent as AES-encrypted JSON, and the decrypted reply goes to the listener without being
 * parsed.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoginTask extends BaseTask {

	private Context mContext;

	final LoginTaskListener mTaskListener;

	public interface LoginTaskListener {
		void onFinished(String resParam);
	}

	public LoginTask(Context context, boolean showUi,
			LoginTaskListener taskListener) {
		super(context, showUi);
		this.mTaskListener = taskListener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi)
			publishProgress("登录中,请稍候...");
		Map<String, Object> map = new HashMap<String, Object>();
		// params[0] is the user name and params[1] the password; both must be present.
		map.put("user_name", params[0]);
		map.put("password", params[1]);
		// the password is left out of the log
		Logger.i("LoginTask", "原参数：user_name=" + params[0]);
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=login", mContext);
		// Only the decrypted reply is logged here, not the raw encrypted one.
		Logger.i("LoginTask", "返回数据解密：" + AES.decrypt(result));
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String result) {
		if (mTaskListener != null)
			mTaskListener.onFinished(result);
	}
}
