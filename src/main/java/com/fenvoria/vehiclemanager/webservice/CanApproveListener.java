package com.fenvoria.vehiclemanager.webservice;

public interface CanApproveListener {
    public void onSuccess(String code, String msg, boolean canApprove, boolean canReject);

    public void onError(String code, String msg);

    public void onTokenExpired();

}
