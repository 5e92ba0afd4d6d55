/*
 * Common callbacks: success or error, each with a code and message, and token expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

public interface BaseListener extends FailureListener {
    public void onSuccess(String code, String msg);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
