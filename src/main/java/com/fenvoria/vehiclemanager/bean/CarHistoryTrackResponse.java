/*
 * Holds an int code, a message and a list of CarPosition points; unlike BaseResponse, the code is
 * an int. The setter keeps the list it is given, and the getter returns that same list.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

/**
 * GPS 平台历史轨迹的返回，每个点是一个 CarPosition
 */
public class CarHistoryTrackResponse {
	private int code;
	private String msg;
	private List<CarPosition> data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<CarPosition> getData() {
		return data;
	}

	public void setData(List<CarPosition> data) {
		this.data = data;
	}
}
