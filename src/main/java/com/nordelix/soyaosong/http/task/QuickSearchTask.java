/*
 * Runs a keyword search within a city through the qsearch action. On completion it parses the
 * decrypted reply, so the listener gets the search JSONArray on success or an error String
 * otherwise. A null result or null listener produces no callback.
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

public class QuickSearchTask extends BaseTask {

    /**
     * Keeps the showUi flag passed to the constructor, which performTask reads.
     */
    private boolean mUi;
    private QuickSearchTaskListener mTaskListener;

    public interface QuickSearchTaskListener {
        void onFinished(Object resParam);
    }

    public QuickSearchTask(Context context, boolean showUi, QuickSearchTaskListener taskListener) {
        super(context, showUi);
        mUi = showUi;
        this.mTaskListener = taskListener;
    }

    @Override
    protected String performTask(String... params) {
        if (mUi)
            publishProgress("正在进行搜索，请稍等·····");
        Map<String, Object> map = new HashMap<String, Object>();
        // params order is keywords, cityid.
        map.put("keywords", params[0]);
        map.put("cityid", params[1]);
        Logger.i("已完成订单请求参数", "原参数：" + ParamsToJSON.paramsJSON(map));
        Logger.i("已完成订单请求参数", "加密参数：" + AES.encrypt(ParamsToJSON.paramsJSON(map)));
        String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=qsearch", mContext);
        Logger.i("sss", "返回数据：" + result);
        Logger.i("ddd", "返回数据解密：" + AES.decrypt(result));
        return AES.decrypt(result);
    }

    @Override
    protected void onTaskFinished(String result) {
        try {
            // A null decrypted result skips the callback entirely, while a reply that parses to
            // null is reported as the network-error message.
            if (mTaskListener != null && result != null) {
                ResponseResult res = JSONToModel.getResult(result);
                if (res != null) {
                    if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
                        // The result object must contain a search array; if it is missing,
                        // getJSONArray throws and the catch reports the network-error message.
                        JSONArray resultObj = res.getResult().getJSONArray("search");
                        mTaskListener.onFinished(resultObj);
                    } else {
                        // On failure the server's error description is passed on as a String.
                        mTaskListener.onFinished(res.getStatus().getError_desc());
                    }
                } else {
                    mTaskListener.onFinished("网络错误");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from parsing end in the same network-error string.
            mTaskListener.onFinished("网络错误");
        }
    }
}
