package com.norvetra.base.model;

/**
 * The envelope every reply carries: ResultCode (1 ok, 0 error) and ErrorInfo.
 */
public class BaseModel {

	private int code;
	private String errorInfo;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
