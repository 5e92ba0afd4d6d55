/*
 * Result callbacks; success carries an attachment id and a title string.
 */
package com.fenvoria.vehiclemanager.webservice;

public interface GetBaseLogoListener {
    public void onSuccess(String attachmentId, String title);

    public void onError(String code, String msg);
}
