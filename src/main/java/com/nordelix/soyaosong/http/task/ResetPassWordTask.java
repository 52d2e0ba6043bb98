/*
 * Resets a password. performTask sends the user name, registration code and password,
 * AES-encrypted as JSON, to the findpwd endpoint and returns the decrypted reply. onTaskFinished
 * reports through a varargs listener: a single true on success, or false followed by an error
 * string.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWordTask extends BaseTask {

	private ResetPassWordTaskListener mTaskListener;
	private Context mContext;
	public ResetPassWordTask(Context context, boolean showProgress, ResetPassWordTaskListener listener) {
        super(context, showProgress);
        mTaskListener = listener;
        mContext = context;
    }

	@Override
	protected String performTask(String... params) {
		if (mUi) {
            publishProgress("正在修改用户信息，请稍等·····");
        }
		// The params order here is user name, registration code, password, which differs from
		// RegTask, where the password comes second.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_name", params[0]);
		map.put("regcode", params[1]);
		map.put("password", params[2]);

		Logger.i("已完成订单请求参数", "加密参数：" + AES.encrypt(ParamsToJSON.paramsJSON(map)));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://app.shop.example/app.php?act=findpwd", mContext);
		Logger.i("sss", "返回数据：" + result);
		Logger.i("ddd", "返回数据解密：" + AES.decrypt(result));
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String content) {
		try {
			if (mTaskListener != null) {
				ResponseResult res = JSONToModel.getResult(content);
				if (res != null) {
					if ((res.getStatus() != null) && (res.getStatus().getSucceed() == 1)) {
						mTaskListener.onFinished(true);
					} else {
						// Listeners should read results[0] as the Boolean outcome and read
						// results[1] only when it is false, because the success call passes one
						// argument.
						mTaskListener.onFinished(false, res.getStatus().getError_desc());
					}
				} else {
					mTaskListener.onFinished(false, "网络错误");
				}

			}
		} catch (Exception e) {
			// A null status makes getError_desc throw inside the try, so that case also arrives
			// here as false with the network-error text.
			e.printStackTrace();
			mTaskListener.onFinished(false, "网络错误");
		}
	}

	

	/**
	 * 监听执行结果，成功时返回true，失败时返回false与错误提示
	 */
	public interface ResetPassWordTaskListener {
		void onFinished(Object... results);
	}

}
