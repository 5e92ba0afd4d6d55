/*
 * Holds one fee record with its amount, type, times and attachments; the accessors do no checks,
 * and reference fields stay null until set.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

/**
 * 费用记录
 */
public class FeeListItem {
	private int fee_id;
	private String fee_time;
	/**
	 * fee_type holds the code and fee_type_string holds a separate label; nothing here keeps the
	 * two in step.
	 */
	private String fee_type;
	private String fee_type_string;
	/**
	 * The amount is a double, so summing several fees can add binary rounding error; round before
	 * display.
	 */
	private double fee_money;
	private String remark;
	private String station_name;
	private String update_time;
	/**
	 * The setter stores the given list itself and the getter returns it, so a change made by
	 * either side shows in the other.
	 */
	private List<String> attachment_list;
	/**
	 * is_used is a string flag rather than a boolean, so test it by comparing text.
	 */
	private String is_used;

	public int getFee_id() {
		return fee_id;
	}

	public void setFee_id(int fee_id) {
		this.fee_id = fee_id;
	}

	public String getFee_time() {
		return fee_time;
	}

	public void setFee_time(String fee_time) {
		this.fee_time = fee_time;
	}

	public String getFee_type() {
		return fee_type;
	}

	public void setFee_type(String fee_type) {
		this.fee_type = fee_type;
	}

	public String getFee_type_string() {
		return fee_type_string;
	}

	public void setFee_type_string(String fee_type_string) {
		this.fee_type_string = fee_type_string;
	}

	public double getFee_money() {
		return fee_money;
	}

	public void setFee_money(double fee_money) {
		this.fee_money = fee_money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public List<String> getAttachment_list() {
		return attachment_list;
	}

	public void setAttachment_list(List<String> attachment_list) {
		this.attachment_list = attachment_list;
	}

	public String getIs_used() {
		return is_used;
	}

	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}
}
