package com.fenvoria.vehiclemanager.webservice;

/**
 * What every back-end listener that knows of the token's expiry answers besides its success.
 */
public interface FailureListener {
    public void onError(String code, String msg);
    public void onTokenExpired();
}
