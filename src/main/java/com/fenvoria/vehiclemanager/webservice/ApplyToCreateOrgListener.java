package com.fenvoria.vehiclemanager.webservice;

public interface ApplyToCreateOrgListener {
    public void onSuccess(String code, String msg);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
