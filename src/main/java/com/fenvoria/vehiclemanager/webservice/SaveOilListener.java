package com.fenvoria.vehiclemanager.webservice;

public interface SaveOilListener {
    public void onSuccess(String code, String msg);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
