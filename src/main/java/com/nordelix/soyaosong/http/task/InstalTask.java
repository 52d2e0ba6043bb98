/*
 * Reports the device to the instal action with the Android release, the app version from
 * APPConfig, a fixed app flag of "1", the IMEI from MobileUtils and an empty mobile field. It
 * reads no params and publishes no progress text. The decrypted reply goes unparsed to the
 * listener.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;
import android.os.Build;

import com.nordelix.soyaosong.APPConfig;
import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;
import com.nordelix.soyaosong.util.MobileUtils;

import java.util.HashMap;
import java.util.Map;

public class InstalTask extends BaseTask {

	private Context mContext;

	final InstalTaskListener mTaskListener;

	public interface InstalTaskListener {
		void onFinished(String resParam);
	}

	public InstalTask(Context context, boolean showUi,
			InstalTaskListener taskListener) {
		super(context, showUi);
		this.mTaskListener = taskListener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		// The release gets an "android-" prefix; for example, release 9 is sent as "android-9".
		map.put("version", "android-" + Build.VERSION.RELEASE);
		map.put("appversion", APPConfig.VERSION);
		map.put("app", "1");
		map.put("imei", MobileUtils.GetIMEI());
		// mobile is always sent as an empty string.
		map.put("mobile", "");
		Logger.i("InstalTask", "原参数：" + ParamsToJSON.paramsJSON(map));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=instal", mContext);
		Logger.i("InstalTask", "返回数据解密：" + AES.decrypt(result));
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String result) {
		// A null listener means the reply is ignored.
		if (mTaskListener != null)
			mTaskListener.onFinished(result);
	}
}
