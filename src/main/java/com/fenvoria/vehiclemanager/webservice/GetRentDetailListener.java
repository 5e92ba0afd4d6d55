/*
 * Result callbacks extending FailureListener; success passes the TitleGroup items of
 * GetRentDetailResponse and a canCancel flag, plus a token-expiry callback.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.GetRentDetailResponse;

import java.util.List;

public interface GetRentDetailListener extends FailureListener {
    public void onSuccess(String code, String msg, List<GetRentDetailResponse.TitleGroup> items, boolean canCancel);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
