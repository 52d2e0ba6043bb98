/*
 * Holds one parsed server reply: the ResultStatus that tells success or failure, and the JSON
 * result object. Both are set and read through plain accessors.
 */
package com.nordelix.soyaosong.http.model;

import org.json.JSONObject;

/**
 * 服务器返回结果：状态和结果对象
 */
public class ResponseResult {
	private ResultStatus status;
	private JSONObject result;

	public ResultStatus getStatus() {
		return status;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}
}
