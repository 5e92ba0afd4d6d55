package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface CloseOrgVehicleListener extends BaseListener {
}
