/*
 * Receives the details of one task with the code and message, or the error and token-expiry
 * callbacks inherited from FailureListener.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.TaskInfo;

public interface GetTaskDetailListener extends FailureListener {
    public void onSuccess(String code, String msg, TaskInfo taskInfo);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
