/*
 * Result callbacks; success adds the canEdit and canSign flags beside the code and message.
 */
package com.fenvoria.vehiclemanager.webservice;

public interface CanApproveListener extends FailureListener {
    public void onSuccess(String code, String msg, boolean canEdit, boolean canSign);

    public void onError(String code, String msg);

    public void onTokenExpired();

}
