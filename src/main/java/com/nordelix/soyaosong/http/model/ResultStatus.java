/*
 * Carries the status part of a server reply. succeed is a boxed Integer, so it stays null until
 * setSucceed is called, while error_code has a setter but no getter in this class.
 */
package com.nordelix.soyaosong.http.model;

/**
 * 返回状态：succeed为1时成功，否则带错误码和错误描述
 */
public class ResultStatus {
	private Integer succeed;
	private int error_code;
	private String error_desc;

	public Integer getSucceed() {
		return succeed;
	}

	public void setSucceed(int succeed) {
		this.succeed = succeed;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getError_desc() {
		return error_desc;
	}

	public void setError_desc(String error_desc) {
		this.error_desc = error_desc;
	}
}
