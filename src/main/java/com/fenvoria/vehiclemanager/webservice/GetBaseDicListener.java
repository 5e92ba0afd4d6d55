/*
 * Result callbacks extending FailureListener; success passes a BaseDicInfo list with code and
 * message, and onTokenExpired reports expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.BaseDicInfo;

import java.util.List;

public interface GetBaseDicListener extends FailureListener {
    public void onSuccess(String code, String msg, List<BaseDicInfo> baseDicInfos);

    public void onError(String code, String msg);

    public void onTokenExpired();

}
