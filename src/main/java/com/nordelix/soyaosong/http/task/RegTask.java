/*
 * Registers a user account off the main thread. performTask packs the four string parameters into
 * a map, serialises it to JSON, AES-encrypts it, posts it to the reg endpoint and returns the
 * decrypted reply. onTaskFinished hands that reply, unparsed, to the listener.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RegTask extends BaseTask{
    final RegTaskListener mTaskListener;
	private Context mContext;

	public RegTask(Context context, boolean showProgress, RegTaskListener listener) {
        super(context, showProgress);
        mTaskListener = listener;
        mContext = context;
        
    }


	@Override
	protected String performTask(String... params) {
		if (mUi) {
            publishProgress("正在提交注册信息,请稍候...");
        }
		// params must hold at least four entries, in the order user name, password, registration
		// code and city id; fewer throws ArrayIndexOutOfBoundsException.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", params[0]);
		map.put("password", params[1]);
		map.put("regcode", params[2]);
		map.put("cityid", params[3]);
		String res = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://app.shop.example/app.php?act=reg", mContext);
		Logger.i("ddd", "返回原数据：" + res);
		Logger.i("ddd", "返回数据解密：" + AES.decrypt(res));
		return AES.decrypt(res);
	}

	@Override
	protected void onTaskFinished(String content) {
		// With a null listener the result is dropped without any callback.
		if (mTaskListener != null) {
			mTaskListener.onFinished(content);
		}
	}
	public interface RegTaskListener {

        /**
         * 执行完成后的回调
         */
        void onFinished(String results);
    }

	
}
