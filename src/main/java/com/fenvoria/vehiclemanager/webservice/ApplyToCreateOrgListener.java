package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface ApplyToCreateOrgListener extends BaseListener {
}
