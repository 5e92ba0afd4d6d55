package com.fenvoria.vehiclemanager.webservice;

/**
 * Answers like BaseListener.
 */
public interface SaveFeedbackListener extends BaseListener {
}
