/*
 * Result callbacks extending FailureListener; success passes a FeeListItem list with code and
 * message, plus a token-expiry callback.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.FeeListItem;

import java.util.List;

public interface GetFeeListListener extends FailureListener {
    public void onSuccess(String code, String msg, List<FeeListItem> feeListItems);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
