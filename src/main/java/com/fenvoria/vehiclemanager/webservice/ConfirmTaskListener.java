package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface ConfirmTaskListener extends BaseListener {
}
