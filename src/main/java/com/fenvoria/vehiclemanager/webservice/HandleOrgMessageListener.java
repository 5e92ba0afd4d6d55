package com.fenvoria.vehiclemanager.webservice;

public interface HandleOrgMessageListener {
    public void onSuccess(String code, String msg);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
