/*
 * Stores the task list pulled from the server and answers task queries for the signed-in user. A
 * server sync first deletes every local task, of any login, then writes each TaskInfo as a Task
 * stamped with the current login name. The list queries later filter by that name through TaskDao.
 */
package com.fenvoria.vehiclemanager.db.service;

import android.content.Context;

import com.fenvoria.vehiclemanager.bean.TaskInfo;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.dao.OrgDao;
import com.fenvoria.vehiclemanager.db.dao.TaskAttachmentDao;
import com.fenvoria.vehiclemanager.db.dao.TaskDao;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: task业务处理业务
 * @Title: TaskService
 * @Package com.fenvoria.vehiclemanager.db.service
 */
public class TaskService {

    private Context mContext;
    private TaskDao mTaskDao;
    private OrgDao mOrgDao;
    private TaskAttachmentDao mTaskAttachmentDao;

    public TaskService(Context context) {
        this.mContext = context;
        this.mTaskDao = new TaskDao(context);
        this.mTaskAttachmentDao = new TaskAttachmentDao(context);
        this.mOrgDao = new OrgDao(context);
    }

    /**
     * 清空本地任务数据列表
     */
    public void deleteAllTask() {
        // Removes every stored task regardless of its login name.
        List<Task> taskList = mTaskDao.GetAll();
        for (Task t : taskList) {
            // Detach the attachments before deleting the task
            t.getTaskAttachmentList().clear();
            mTaskDao.delete(t);
        }
    }

    /**
     * 保存服务器端返回的TaskInfo列表数据
     */
    public void emptyAndSaveServerTaskList2DB(List<TaskInfo> data) {
        // Because the wipe runs first, the getById lookup below can only find a task written
        // earlier in this same loop. If data holds task id T twice, the first entry is inserted
        // and the second overwrites it through the update branch.
        deleteAllTask();
        new ArrayList<>();
        for (TaskInfo ti : data) {
            Task task = mTaskDao.getById(ti.getTask_id());
            if (task == null) {
                task = new Task();
                task.setTask_id(ti.getTask_id());
                task.setLogin_name(VehicleManagerWebService.getLoginName());
                task.setTask_title(ti.getTask_title());
                task.setTask_status(ti.getTask_status());
                task.setUpdate_time(ti.getUpdate_time());
                task.setCan_edit(ti.getCan_edit());
                mTaskDao.save(task);
            } else {
                task.setLogin_name(VehicleManagerWebService.getLoginName());
                task.setTask_title(ti.getTask_title());
                task.setTask_status(ti.getTask_status());
                task.setUpdate_time(ti.getUpdate_time());
                task.setCan_edit(ti.getCan_edit());
                mTaskDao.saveOrUpdate(task);
            }
        }
    }

    /**
     * 获得本地待接手列表数据
     */
    public List<Task> getNewTaskList() {
        return mTaskDao.getNewTaskListByLoginName(VehicleManagerWebService.getLoginName());
    }

    /**
     * 保存任务数据
     */
    public void updateTask(Task task) {
        // Insert or update is chosen by task id alone. The login name is not set here, so the
        // caller must set it for the task to show up in the login-filtered lists.
        Task existing = mTaskDao.getById(task.getTask_id());
        if (existing == null) {
            mTaskDao.save(task);
        } else {
            mTaskDao.saveOrUpdate(task);
        }
    }

    public List<Task> getOngoingTaskList() {
        return mTaskDao.getOngoingTaskListByLoginName(VehicleManagerWebService.getLoginName());
    }

    public List<Task> getAllTaskList() {
        return mTaskDao.GetByLoginName(VehicleManagerWebService.getLoginName());
    }

    public Task getTaskById(String id) {
        return mTaskDao.getById(id);
    }
}
