/*
 * Result callbacks extending FailureListener; success passes a ContactInfo list with code and
 * message, and onTokenExpired reports an expired token.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.ContactInfo;

import java.util.List;

public interface GetContactListener extends FailureListener {
    public void onSuccess(String code, String msg, List<ContactInfo> contactInfos);

    public void onError(String code, String msg);

    public void onTokenExpired();

}
