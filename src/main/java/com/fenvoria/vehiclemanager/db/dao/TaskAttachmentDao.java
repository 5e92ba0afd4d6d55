/*
 * DAO for task_attachment rows keyed by string, with every operation inherited from BaseDao.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.TaskAttachment;

public class TaskAttachmentDao extends BaseDao<TaskAttachment, String> 
{
	public TaskAttachmentDao(Context context) 
	{
		super(context);
	}
}
