/*
 * Turns a reply's JSON text into a ResponseResult. The status is always read, the result object
 * only when succeed is 1, and error_code with error_desc otherwise. A missing key or text that is
 * not a JSON object stops parsing before the status is stored, so the method returns null.
 */
package com.nordelix.soyaosong.http.aes;

import com.nordelix.soyaosong.http.model.ResponseResult;
import com.nordelix.soyaosong.http.model.ResultStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONToModel {

	public static ResponseResult getResult(String result){
		ResponseResult resultModel = new ResponseResult();
		try {
			JSONObject obj = new JSONObject(result);
			if (obj != null) {
				JSONObject statusObj = (JSONObject)obj.get("status");
				if(statusObj !=null){
					ResultStatus status = new ResultStatus();
					status.setSucceed(statusObj.getInt("succeed"));
					// Only 1 counts as success; any other value needs both error_code and
					// error_desc to be present.
					if(statusObj.getInt("succeed") == 1){
						JSONObject resultObj = (JSONObject)obj.get("result");
						if(resultObj !=null){
							resultModel.setResult(resultObj);
						}
					}else{
						status.setError_code(statusObj.getInt("error_code"));
						status.setError_desc(statusObj.getString("error_desc"));
					}
					resultModel.setStatus(status);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply without a status is no result, so callers show their message for one that did not parse.
		return resultModel.getStatus() == null ? null : resultModel;
	}
}
