/*
 * Callbacks for a bitmap download: the decoded image on success, or an error with no details.
 */
package com.fenvoria.vehiclemanager.webservice;

import android.graphics.Bitmap;

public interface GetNetBitmapListener {
    public void onSuccess(Bitmap bitmap);

    public void onError();
}
