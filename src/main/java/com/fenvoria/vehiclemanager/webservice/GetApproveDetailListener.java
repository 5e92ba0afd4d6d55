/*
 * Result callbacks extending FailureListener; success delivers a decoded GetApproveDetailResponse,
 * and a separate callback reports token expiry.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.GetApproveDetailResponse;

public interface GetApproveDetailListener extends FailureListener {
    public void onSuccess(String code, String msg, GetApproveDetailResponse detailResponse);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
