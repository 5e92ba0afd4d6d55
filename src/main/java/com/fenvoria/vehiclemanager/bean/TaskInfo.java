/*
 * Holds one task: its text, the people on it, its time span, status, fee, linked vehicles, update
 * time and edit flag. The accessors store and return values unchanged, with no checks between
 * related fields.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 任务（服务器格式）
 */
public class TaskInfo {
	private String task_id;
	private String task_title;
	private String task_content;
	private String task_manager;
	/**
	 * task_manager_id is an int while task_manager is a string; nothing checks that they refer to
	 * the same person.
	 */
	private int task_manager_id;
	private String task_helper;
	/**
	 * Begin and end times are strings; nothing checks that the end comes after the begin.
	 */
	private String task_begin_time;
	private String task_end_time;
	/**
	 * task_status is a string code, so compare it with equals rather than ==.
	 */
	private String task_status;
	/**
	 * fee is text, not a number; parse it before summing.
	 */
	private String fee;
	/**
	 * vehicle_nos and vehicle_ids are single strings; nothing here splits them or keeps them in
	 * step with each other.
	 */
	private String vehicle_nos;
	private String vehicle_ids;
	private String update_time;
	/**
	 * can_edit is a string rather than a boolean, so a test must compare its text.
	 */
	private String can_edit;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_title() {
		return task_title;
	}

	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}

	public String getTask_content() {
		return task_content;
	}

	public void setTask_content(String task_content) {
		this.task_content = task_content;
	}

	public String getTask_manager() {
		return task_manager;
	}

	public void setTask_manager(String task_manager) {
		this.task_manager = task_manager;
	}

	public int getTask_manager_id() {
		return task_manager_id;
	}

	public void setTask_manager_id(int task_manager_id) {
		this.task_manager_id = task_manager_id;
	}

	public String getTask_helper() {
		return task_helper;
	}

	public void setTask_helper(String task_helper) {
		this.task_helper = task_helper;
	}

	public String getTask_begin_time() {
		return task_begin_time;
	}

	public void setTask_begin_time(String task_begin_time) {
		this.task_begin_time = task_begin_time;
	}

	public String getTask_end_time() {
		return task_end_time;
	}

	public void setTask_end_time(String task_end_time) {
		this.task_end_time = task_end_time;
	}

	public String getTask_status() {
		return task_status;
	}

	public void setTask_status(String task_status) {
		this.task_status = task_status;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getVehicle_nos() {
		return vehicle_nos;
	}

	public void setVehicle_nos(String vehicle_nos) {
		this.vehicle_nos = vehicle_nos;
	}

	public String getVehicle_ids() {
		return vehicle_ids;
	}

	public void setVehicle_ids(String vehicle_ids) {
		this.vehicle_ids = vehicle_ids;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(String can_edit) {
		this.can_edit = can_edit;
	}
}
