package com.fenvoria.vehiclemanager.webservice;

public interface CloseOrgVehicleListener {
    public void onSuccess(String code, String msg);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
