/*
 * Restates BaseListener's callbacks: success, error with code and message, and token expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

public interface ApproveRentListener extends BaseListener {
    public void onSuccess(String code, String msg);

    public void onError(String code, String msg);

    public void onTokenExpired();

}
