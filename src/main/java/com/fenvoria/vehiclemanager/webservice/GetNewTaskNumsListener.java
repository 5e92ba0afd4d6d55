/*
 * Receives a count from the back end as a string with the code and message, or an error or
 * token-expiry callback.
 */
package com.fenvoria.vehiclemanager.webservice;

public interface GetNewTaskNumsListener extends FailureListener {
    public void onSuccess(String code, String msg, String nums);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
