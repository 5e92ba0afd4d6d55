/*
 * Receives the organization list with the response code and message on success. Errors and token
 * expiry arrive through the FailureListener methods it declares again.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.OrgInfo;

import java.util.List;

public interface GetOrgListListener extends FailureListener {
    public void onSuccess(String code, String msg, List<OrgInfo> orgInfos);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
