/*
 * Response typed to TaskInfo, holding one task in task_detail.
 */
package com.fenvoria.vehiclemanager.bean;

public class GetTaskDetailResponse extends Response <TaskInfo>{
	TaskInfo task_detail;

	public TaskInfo getTask_detail() {
		return task_detail;
	}

	public void setTask_detail(TaskInfo task_detail) {
		this.task_detail = task_detail;
	}
}
