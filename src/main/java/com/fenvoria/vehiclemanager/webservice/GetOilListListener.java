/*
 * Receives the oil records from the back end together with the response code and message, or one
 * of the two FailureListener callbacks.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.OilListItem;

import java.util.List;

public interface GetOilListListener extends FailureListener {
    public void onSuccess(String code, String msg, List<OilListItem> oilListItems);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
