package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface HandleOrgMessageListener extends BaseListener {
}
