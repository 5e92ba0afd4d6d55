/*
 * Maps one task row keyed by task_id, holding title, content, people, times, status and fee as
 * text. Vehicles are referenced only through comma-separated number and id strings, not foreign
 * keys, while attachments come from a ForeignCollectionField that ORMLite fills from
 * TaskAttachment rows pointing back to the task.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * 任务数据
 * 
 */
@DatabaseTable(tableName = "task")
public class Task {
	/**
	 * Caller-supplied string key; create with an existing task_id fails, and createOrUpdate
	 * overwrites that row.
	 */
	@DatabaseField(id = true)
	private String task_id;// 任务id
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String task_title;// 任务标题
	@DatabaseField
	private String task_content;// 任务详情
	@DatabaseField
	private String task_manager;// 任务责任人
	/**
	 * Numeric id of the person named in task_manager; the two fields are set separately and
	 * nothing here keeps them in step.
	 */
	@DatabaseField
	private int task_managerId;// 任务责任人id
	@DatabaseField
	private String task_helper;// 任务协助人
	@DatabaseField
	private String task_begin_time;// 任务开始时间
	@DatabaseField
	private String task_end_time;// 任务截止时间
	@DatabaseField
	private String task_status;// 任务状态
	/**
	 * Stored as text, so callers parse it before arithmetic.
	 */
	@DatabaseField
	private String task_fee;// 任务费用
	@DatabaseField
	private String update_time;// 更新时间
	/**
	 * A single text column listing several plates, so a lookup by vehicle needs string matching
	 * rather than a join with the vehicle table.
	 */
	@DatabaseField
	private String vehicle_nos;// 车牌号，多个以逗号隔开
	/**
	 * Not a table column; ORMLite fills it on query and, being lazy by default, runs its own query
	 * each time it is iterated, so it is null on a Task built in code until set.
	 */
	@ForeignCollectionField
	private Collection<TaskAttachment> taskAttachmentList;
	@DatabaseField
	private String vehicle_ids;// 车辆ids
	/**
	 * A string flag, not a boolean, so callers compare its text value.
	 */
	@DatabaseField
	private String can_edit;// 是否可编辑

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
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

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getVehicle_nos() {
		return vehicle_nos;
	}

	public void setVehicle_nos(String vehicle_nos) {
		this.vehicle_nos = vehicle_nos;
	}

	public Collection<TaskAttachment> getTaskAttachmentList() {
		return taskAttachmentList;
	}

	public void setTaskAttachmentList(
			Collection<TaskAttachment> taskAttachmentList) {
		this.taskAttachmentList = taskAttachmentList;
	}

	public String getVehicle_ids() {
		return vehicle_ids;
	}

	public void setVehicle_ids(String vehicle_ids) {
		this.vehicle_ids = vehicle_ids;
	}

	public String getCan_edit() {
		return can_edit;
	}

	public void setCan_edit(String can_edit) {
		this.can_edit = can_edit;
	}

	public int getTask_managerId() {
		return task_managerId;
	}

	public void setTask_managerId(int managerId) {
		this.task_managerId = managerId;
	}

	public String getTask_fee() {
		return task_fee;
	}

	public void setTask_fee(String task_fee) {
		this.task_fee = task_fee;
	}

}
