package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface CancelApplyOrgListener extends BaseListener {
}
