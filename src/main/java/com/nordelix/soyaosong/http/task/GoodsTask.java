/*
 * Loads one page of goods from the goods action. The user id comes from stored preferences, and
 * cityid, id, cid and page come from params. The encrypted reply is decrypted only when the
 * request returned something, so the listener receives either the decrypted text or null.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class GoodsTask extends BaseTask {

	private Context mContext;

	final GoodsTaskListener mTaskListener;

	public interface GoodsTaskListener {
		void onFinished(String result);
	}

	public GoodsTask(Context context, boolean showUi,
                     GoodsTaskListener taskListener) {
		super(context, showUi);
		this.mContext = context;
		this.mTaskListener = taskListener;

	}

	@Override
	protected String performTask(String... params) {
		if (mUi)
			publishProgress("请稍后，正在加载数据...");

		Map<String, Object> map = new HashMap<String, Object>();
        // The uid preference falls back to "0" when none is stored, so a request without a login
        // still carries a user_id.
        map.put("user_id", SDK.getInstance().getPreValueByKey(mContext, "uid", "0"));
		// params order is cityid, id, cid, page; all four are required.
		map.put("cityid", params[0]);
		map.put("id", params[1]);
		map.put("cid", params[2]);
		map.put("page", params[3]);
		
		Logger.i("aaa", "goods接口未加密参数：" + ParamsToJSON.paramsJSON(map));
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=goods", mContext);
	
		// A null reply skips decryption and the task hands null to the listener, so listeners must
		// accept null.
		if (result != null) {
			Logger.i("ddd", "goods返回数据解密：" + AES.decrypt(result));
			return AES.decrypt(result);
		}
		return null;
	}

	@Override
	protected void onTaskFinished(String result) {
		if (mTaskListener != null)
			mTaskListener.onFinished(result);
	}
}
