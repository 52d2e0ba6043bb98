/*
 * Asks the server to send an SMS verification code through the sendsms action for a user name and
 * a type value. The request map is sent as AES-encrypted JSON, and the decrypted reply string is
 * passed straight to the listener.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GetVerifyCodeTask extends BaseTask {

	private Context mContext;

	final GetVerifyCodeListener mTaskListener;

	public interface GetVerifyCodeListener {
		void onFinished(String resParam);
	}

	public GetVerifyCodeTask(Context context, boolean showUi,
                             GetVerifyCodeListener taskListener) {
		super(context, showUi);
		this.mTaskListener = taskListener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi)
			publishProgress("正在获取验证码,请稍候...");
		Map<String, Object> map = new HashMap<String, Object>();
		// params[0] is the user name and params[1] the type; both are passed through as strings
		// without checks.
		map.put("user_name", params[0]);
		map.put("type", params[1]);
		Logger.i("aaa", "原参数：" + ParamsToJSON.paramsJSON(map));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=sendsms", mContext);
		Logger.i("ddd", "返回数据解密：" + AES.decrypt(result));
		// The decrypted text is returned unparsed, so the listener decides what counts as success.
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String result) {
		// With no listener the result is discarded.
		if (mTaskListener != null)
			mTaskListener.onFinished(result);
	}
}
