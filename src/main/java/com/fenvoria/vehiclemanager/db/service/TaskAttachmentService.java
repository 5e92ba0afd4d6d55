package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.TaskAttachment;
import com.fenvoria.vehiclemanager.db.dao.TaskAttachmentDao;

public class TaskAttachmentService 
{
	private TaskAttachmentDao mTaskAttachmentDao;

	public TaskAttachmentService(Context context)
	{
		mTaskAttachmentDao =  new TaskAttachmentDao(context);
	}
	
	/**
	 * The attachment's task must be set; it then appears in that task's taskAttachmentList.
	 */
	public void saveTaskAttachment(TaskAttachment ta)
	{
		mTaskAttachmentDao.save(ta);
	}
}
