/*
 * Same shape as CarHistoryTrackResponse: an int code, a message and a list of CarPosition, with
 * the list stored by reference.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

/**
 * GPS 平台实时位置的返回
 */
public class CarPositionResponse {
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
