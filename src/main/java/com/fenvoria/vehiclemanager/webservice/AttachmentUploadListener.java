/*
 * Result callbacks whose success also carries an attachment id string.
 */
package com.fenvoria.vehiclemanager.webservice;

public interface AttachmentUploadListener {
    public void onSuccess(String code, String msg, String attachmentId);

    public void onError(String code, String msg);
}
