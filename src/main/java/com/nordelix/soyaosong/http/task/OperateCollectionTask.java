/*
 * Adds items to or drops them from a collection. params[0] names the server action and also
 * decides which id field is sent. onTaskFinished parses the decrypted reply into a ResponseResult,
 * and the listener receives an Object: a JSONObject on success or a String message otherwise, so
 * listeners must check its type.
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

public class OperateCollectionTask extends BaseTask {

    /**
     * Holds the showUi flag set in the constructor, which performTask reads.
     */
    private boolean mUi;
    private OperateCollectionTaskListener mTaskListener;

    public interface OperateCollectionTaskListener {
        void onFinished(Object resParam);
    }

    public OperateCollectionTask(Context context, boolean showUi, OperateCollectionTaskListener taskListener) {
        super(context, showUi);
        mUi = showUi;
        this.mTaskListener = taskListener;
    }

    @Override
    protected String performTask(String... params) {
        if (mUi)
            publishProgress("操作收藏列表中,请稍候...");
        Map<String, Object> map = new HashMap<String, Object>();
        // params[1] is the user id for either action. params[2] is the goods id for add_collection
        // or the record id for drop_collection; any other action name sends only user_id.
        map.put("user_id", params[1]);
        if (params[0].equals("add_collection"))
            map.put("gid", params[2]);
        if (params[0].equals("drop_collection"))
            map.put("rec_id", params[2]);
        Logger.i("已完成订单请求参数", "原参数：" + ParamsToJSON.paramsJSON(map));
        Logger.i("已完成订单请求参数", "加密参数：" + AES.encrypt(ParamsToJSON.paramsJSON(map)));
        // params[0] is appended to the URL unchanged, so it must be an action name the server
        // accepts.
        String result = ServiceAPIHttp.sendHttpRequest(AES.encrypt(ParamsToJSON.paramsJSON(map)), "http://api.medshop.example/app.php?act=" + params[0], mContext);
        Logger.i("sss", "返回数据：" + result);
        Logger.i("ddd", "返回数据解密：" + AES.decrypt(result));
        return AES.decrypt(result);
    }

    @Override
    protected void onTaskFinished(String result) {
        try {
            if (mTaskListener != null) {
                ResponseResult res = JSONToModel.getResult(result);
                if (res != null) {
                    // Success requires a non-null status whose succeed flag equals 1.
                    if (res.getStatus() != null && res.getStatus().getSucceed() == 1) {
                        JSONObject obj = res.getResult();
                        if (obj != null) {
                            // A result with exactly one key is passed whole; otherwise only its
                            // collection object is passed, and a missing collection key throws
                            // JSONException, which the catch below handles.
                            if (obj.length() == 1) {
                                mTaskListener.onFinished(obj);
                            } else {
                                JSONObject array = obj.getJSONObject("collection");
                                mTaskListener.onFinished(array);
                            }
                        }
                    } else {
                        // On failure the server's error description is passed to the listener as a
                        // String.
                        mTaskListener.onFinished(res.getStatus().getError_desc());
                    }
                } else {
                    mTaskListener.onFinished("网络错误");
                }
            }
        } catch (Exception e) {
            // Any parsing or lookup failure is reported with the same network-error string used
            // when the reply cannot be parsed.
            e.printStackTrace();
            mTaskListener.onFinished("网络错误");
        }
    }
}
