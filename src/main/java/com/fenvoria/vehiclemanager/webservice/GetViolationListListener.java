/*
 * Receives the violation list parsed from the reply, together with its code and message, or an
 * error or token-expiry callback from FailureListener.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.ViolationInfo;

import java.util.List;

public interface GetViolationListListener extends FailureListener {
    public void onSuccess(String code, String msg, List<ViolationInfo> violationInfos);
    public void onError(String code, String msg);
    public void onTokenExpired();
}
