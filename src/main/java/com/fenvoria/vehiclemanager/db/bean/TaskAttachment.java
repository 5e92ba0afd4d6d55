/*
 * ORMLite entity for a file attached to a task: it links to its task through task_id and keeps a
 * remote address and a local path for the same attachment.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 任务附件
 * 
 */
@DatabaseTable(tableName = "task_attachment")
public class TaskAttachment {
	/**
	 * The caller assigns this string key.
	 */
	@DatabaseField(id = true)
	private String task_attachment_id;// 附件ID
	/**
	 * Fills Task.taskAttachmentList through the task_id column.
	 */
	@DatabaseField(columnName = "task_id", foreign = true)
	private Task task;// 任务
	/**
	 * This is kept apart from the local path, and either one may be filled without the other.
	 */
	@DatabaseField
	private String task_attachment_url;// 附件地址
	@DatabaseField
	private String task_attachment_path;// 附件本地路径

	public String getTask_attachment_id() {
		return task_attachment_id;
	}

	public void setTask_attachment_id(String task_attachment_id) {
		this.task_attachment_id = task_attachment_id;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public String getTask_attachment_url() {
		return task_attachment_url;
	}

	public void setTask_attachment_url(String task_attachment_url) {
		this.task_attachment_url = task_attachment_url;
	}

	public String getTask_attachment_path() {
		return task_attachment_path;
	}

	public void setTask_attachment_path(String task_attachment_path) {
		this.task_attachment_path = task_attachment_path;
	}
}
