/*
 * Result callbacks extending FailureListener; success passes a single OilListItem, and
 * onTokenExpired reports token expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.OilListItem;

public interface GetOilDetailListener extends FailureListener {
    public void onSuccess(String code, String msg, OilListItem oilListItem);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
