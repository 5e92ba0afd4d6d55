/*
 * Response typed to a TaskInfo list. task_list is public as well as exposed through the getter.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetTaskListResponse extends Response <List<TaskInfo>> {
	public List<TaskInfo> task_list;

	public List<TaskInfo> getTask_list() {
		return task_list;
	}

	public void setTask_list(List<TaskInfo> task_list) {
		this.task_list = task_list;
	}
}
