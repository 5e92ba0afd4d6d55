/*
 * Answers both the full vehicle list and the free-vehicle query with a list of vehicles, or with
 * an error or token-expiry callback.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.VehicleInfo;

import java.util.List;

public interface GetVehicleListListener extends FailureListener {
    public void onSuccess(String code, String msg, List<VehicleInfo> vehicleInfos);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
