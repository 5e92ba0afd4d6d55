/*
 * Holds the string code and message shared by the responses that extend it, such as
 * GetApproveDetailResponse and GetRentDetailResponse.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 服务器返回的公共部分：code 和 msg
 */
public class BaseResponse {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
