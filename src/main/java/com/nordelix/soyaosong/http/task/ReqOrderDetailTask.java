/*
 * Loads the details of one order. performTask sends the user id and order id, AES-encrypted as
 * JSON, to the order_info endpoint and returns the decrypted reply. onTaskFinished parses the
 * reply and gives the listener the whole result JSONObject on success, or a String error
 * otherwise.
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

import org.json.JSONObject;

public class ReqOrderDetailTask extends BaseTask {

	private RequestOrderedDetailTaskListener mTaskListener;

	public ReqOrderDetailTask(Context context, boolean showProgress, RequestOrderedDetailTaskListener listener) {
		super(context, showProgress);
		mUi = showProgress;
		mTaskListener = listener;
	}

	private boolean mUi;

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("获取订单详情中,请稍候...");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", params[0]);
		map.put("id", params[1]);

		Logger.i("已完成订单请求参数", "原参数：" + ParamsToJSON.paramsJSON(map));
		Logger.i("已完成订单请求参数", "加密参数：" + AES.encrypt(ParamsToJSON.paramsJSON(map)));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://app.shop.example/app.php?act=order_info", mContext);
		Logger.i("sss", "返回数据：" + result);
		Logger.i("ddd", "返回数据解密：" + AES.decrypt(result));
		return AES.decrypt(result);
	}

	@Override
	protected void onTaskFinished(String content) {
		try {
			if (mTaskListener != null) {
				ResponseResult res = JSONToModel.getResult(content);
				// A null parse result is reported as the network-error message rather than as a
				// server error.
				if (res != null) {
					if ((res.getStatus() != null) && (res.getStatus().getSucceed() == 1)) {
						// No key is extracted here, unlike the list tasks; the caller receives the
						// complete result object and must pick out the fields itself.
						JSONObject obj = res.getResult();
						mTaskListener.onFinished(obj);
					} else {
						mTaskListener.onFinished(res.getStatus().getError_desc());
					}
				} else {
					mTaskListener.onFinished("网络错误");
				}

			}
		} catch (Exception e) {
			// Exceptions from parsing or from the listener itself are printed and then reported as
			// the network-error text.
			e.printStackTrace();
			mTaskListener.onFinished("网络错误");
		}
	}

	public interface RequestOrderedDetailTaskListener {
		void onFinished(Object results);
	}

}
