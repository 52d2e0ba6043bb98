/*
 * Changes the signed-in user's profile or password on the server and reports success, or an error
 * text, to a listener. performTask picks the endpoint from params[0] and builds a map around the
 * uid from SDK. The map goes through AES.encrypt and is posted. onTaskFinished parses the reply
 * from AES.decrypt with JSONToModel and calls the listener with true, or with false and a message.
 */
package com.nordelix.soyaosong.http.task;

import android.content.Context;

import com.nordelix.soyaosong.SDK;
import com.nordelix.soyaosong.http.ServiceAPIHttp;
import com.nordelix.soyaosong.http.aes.AES;
import com.nordelix.soyaosong.http.aes.JSONToModel;
import com.nordelix.soyaosong.http.aes.ParamsToJSON;
import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.util.Logger;
import com.nordelix.soyaosong.util.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户信息
 * 
 */
public class ChangeUserInfoTask extends BaseTask {

	/**
	 * 修改用户信息任务监听
	 */
	public static interface ChangeUserInfoTaskListener {
		/**
		 * Receives either (true) or (false, message), where message is the server's error_desc or
		 * "网络错误".
		 */
		void onFinished(Object... result);
	}

	private ChangeUserInfoTaskListener mTaskListener;
	private Context mContext;

	/**
	 * 修改用户信息
	 * 
	 * @param context
	 * @param ui  是否使用进度加载
	 * @param listener
	 */
	public ChangeUserInfoTask(Context context, boolean ui, ChangeUserInfoTaskListener listener) {
		super(context, ui);
		mTaskListener = listener;
		mContext = context;
	}

	@Override
	protected String performTask(String... params) {
		if (mUi) {
			publishProgress("正在修改用户信息，请稍等·····");
		}

		String action = "pfupdate";
		Map<String, Object> map = new HashMap<String, Object>();
		UserInfo info = SDK.getInstance().getUser();
		map.put("user_id", SDK.getInstance().getUid());
		if("password".equals(params[0])){
			// params[1] holds both passwords joined by a comma, so "abc,xyz" sends old_password
			// abc and new_password xyz.
			String[] passwd = params[1].split(",");
			map.put("old_password", passwd[0]);
			map.put("new_password", passwd[1]);
			action = "uppasswd";
		}else{
			if(info != null){
				// The stored name and sex go with every profile update, and a params pair keyed
				// full_name or sex replaces them because it is put afterwards.
				map.put("full_name", info.getFull_name());
				map.put("sex", info.getSex());
			}
			map.put(params[0], params[1]);
			// A second key and value are read only when exactly four strings are passed; with
			// three, the third is ignored.
			if(params.length == 4){
				map.put(params[2], params[3]);
			}
		}
		// 参数中含有密码时不记录日志
		if(!"uppasswd".equals(action)){
			Logger.i("ChangeUserInfoTask", "原参数：" + ParamsToJSON.paramsJSON(map));
		}
		String url = "http://api.shop.example/app.php?act="+action;
		String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), url,mContext);
		Logger.i("ChangeUserInfoTask", "返回数据：" + result);
		Logger.i("ChangeUserInfoTask", "返回数据解密：" + AES.decrypt(result));
		result = AES.decrypt(result);
		return result;
	}

	@Override
	protected void onTaskFinished(String result) {
		try {
			if (mTaskListener != null) {
				// If performTask threw, result is "-1", which parses as a number rather than an
				// object, so getResult returns null and the listener gets the network-error
				// message.
				ResponseResult response = JSONToModel.getResult(result);
				if(response != null){
					if(response.getStatus() != null && response.getStatus().getSucceed() == 1){
						mTaskListener.onFinished(true);
					}else{
						mTaskListener.onFinished(false,response.getStatus().getError_desc());
					}
				}else{
					mTaskListener.onFinished(false,"网络错误");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mTaskListener.onFinished(false,"网络错误");
		}

	}

}
