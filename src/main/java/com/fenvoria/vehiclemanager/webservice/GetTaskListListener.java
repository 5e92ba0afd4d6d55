/*
 * Receives a list of tasks with the response code and message, or one of the two FailureListener
 * callbacks, error or token expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.TaskInfo;

import java.util.List;

public interface GetTaskListListener extends FailureListener {
    public void onSuccess(String code, String msg, List<TaskInfo> taskInfos);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
