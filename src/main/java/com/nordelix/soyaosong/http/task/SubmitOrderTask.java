/*
 * Submits an order string to the server's cart action and passes the decrypted reply to the
 * listener. performTask shows a progress message when mUi is set, AES-encrypts params[0], sends it
 * through ServiceAPIHttp, then decrypts and returns the response. onTaskFinished forwards that
 * string unchanged.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.util.Logger;

public class SubmitOrderTask extends BaseTask {

	final SubmitOrderTaskListener mTaskListener;
	private Context mContext;

	public SubmitOrderTask(Context context, boolean ui,
			SubmitOrderTaskListener listener) {
		super(context, ui);
		this.mTaskListener = listener;
		this.mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("正在提交订单,请稍候...");
		}
		// Unlike the other tasks here, the caller must pass the finished order payload, since it
		// is encrypted as given and not built from a map.
		String orders = params[0];
		Logger.d("AddTelTask", "原参数：" + orders);
		String encrypt = AES.encrypt(orders);
		String returns = ServiceAPIHttp
				.sendHttpRequest(encrypt,
						"http://app.shop-api.example/app.php?act=cart",
						mContext);
		Logger.d("AddTelTask", "返回数据：" + returns);
		String s = AES.decrypt(returns);
		Logger.d("AddTelTask", "返回数据解密：" + s);
		return s;
	}

	@Override
	protected void onTaskFinished(String result) {
		if (mTaskListener != null) {
			mTaskListener.onFinished(result);
		}
	}

	public interface SubmitOrderTaskListener {
		/**
		 * 当执行结果返回时的回调方法
		 */
		void onFinished(String result);
	}
}
