/*
 * Holds one code and display-name pair as plain strings; nothing checks them, and both stay null
 * until set.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 数据字典项
 */
public class BaseDicInfo {
	private String item_code;
	private String item_name;

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
}
