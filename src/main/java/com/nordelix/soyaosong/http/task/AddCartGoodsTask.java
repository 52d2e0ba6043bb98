/*
 * Posts a request for adding goods to the cart and passes the reply to a listener on the UI
 * thread. Unlike the tasks that build a map, it sends params[0] through AES.encrypt as it is, so
 * the caller supplies the whole request body.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.util.Logger;

/**
 * 添加购物车商品
 * 
 */
public class AddCartGoodsTask extends BaseTask {

	/**
	 * 添加购物车商品任务监听
	 */
	public static interface AddCartGoodsTaskListener {
		/**
		 * Called on the UI thread with the result of AES.decrypt on the reply, or "-1" when
		 * performTask threw.
		 */
		void onFinished(String result);
	}

	final AddCartGoodsTaskListener mTaskListener;
	private Context mContext;

	/**
	 * 异步添加购物车商品
	 * 
	 * @param context
	 * @param ui
	 *            是否使用进度加载
	 * @param listener
	 */
	public AddCartGoodsTask(Context context, boolean ui, AddCartGoodsTaskListener listener) {
		super(context, ui);
		mTaskListener = listener;
		mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("正在与服务器通信,请稍候...");
		}
		Logger.i("AddCartGoodsTask", "原参数："+params[0]);
		String url = "http://api.shop.example/app.php?act=add_cart_goods";
		// Only params[0] is sent, and any further strings are ignored; a null from sendHttpRequest
		// after a failed or non-200 request goes straight to AES.decrypt.
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(params[0]), url,mContext);
		Logger.i("AddCartGoodsTask", "返回数据：" + result);
		Logger.i("AddCartGoodsTask", "返回数据解密：" + AES.decrypt(result));
		result = AES.decrypt(result);
		return result;
	}

	@Override
	protected void onTaskFinished(String result) {
		if (mTaskListener != null) {
			mTaskListener.onFinished(result);
		}
	}

}
