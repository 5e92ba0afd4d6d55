/*
 * Result callbacks extending FailureListener; success passes a single FeeListItem, and
 * onTokenExpired reports token expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.FeeListItem;

public interface GetFeeDetailListener extends FailureListener {
    public void onSuccess(String code, String msg, FeeListItem feeListItem);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
