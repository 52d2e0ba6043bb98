/*
 * Fetches a page of the user's orders. performTask sends the user id, order number, page and
 * status filter, AES-encrypted as JSON, to the orders endpoint and returns the decrypted reply.
 * onTaskFinished passes the listener the orders JSONArray on success. A failed status gives a
 * String made of "-1" followed by the server's error description, and a parse failure gives the
 * network-error text.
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

import org.json.JSONArray;

public class ReqOrderedListTask extends BaseTask {

	private RequestOrderedListTaskListener mTaskListener;

	public ReqOrderedListTask(Context context, boolean showProgress, RequestOrderedListTaskListener listener) {
		super(context, showProgress);
		mUi = showProgress;
		mTaskListener = listener;
	}

	private boolean mUi;

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("获取订单列表中,请稍候...");
		}
		// params needs four entries, in the order user id, order_sn, page and status.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", params[0]);
		map.put("order_sn", params[1]);
		map.put("page", params[2]);
		map.put("status", params[3]);

		Logger.i("已完成订单请求参数", "原参数：" + ParamsToJSON.paramsJSON(map));
		Logger.i("已完成订单请求参数", "加密参数：" + AES.encrypt(ParamsToJSON.paramsJSON(map)));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://app.shop.example/app.php?act=orders", mContext);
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
						// An empty orders array still takes this success path.
						JSONArray resultObj = res.getResult().getJSONArray("orders");
						mTaskListener.onFinished(resultObj);
					} else {
						// The "-1" prefix lets this failure string be told apart from the plain
						// network-error string, which carries no prefix.
						mTaskListener.onFinished("-1" + res.getStatus().getError_desc());
					}
				} else {
					mTaskListener.onFinished("网络错误");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			mTaskListener.onFinished("网络错误");
		}
	}

	public interface RequestOrderedListTaskListener {
		void onFinished(Object results);
	}

}
