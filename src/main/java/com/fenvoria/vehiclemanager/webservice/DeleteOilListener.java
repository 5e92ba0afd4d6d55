package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface DeleteOilListener extends BaseListener {
}
