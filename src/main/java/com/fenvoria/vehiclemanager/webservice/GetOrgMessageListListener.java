/*
 * Result callbacks extending FailureListener. The isFinish flag is a boxed Boolean, so it can
 * arrive as null and needs a check before unboxing.
 */
package com.fenvoria.vehiclemanager.webservice;

import com.fenvoria.vehiclemanager.bean.MessageInfo;

import java.util.List;

public interface GetOrgMessageListListener extends FailureListener {
    // 数组，是否已经没有更多
    public void onSuccess(String code, String msg, List<MessageInfo> messageInfos, Boolean isFinish);

    public void onError(String code, String msg);

    public void onTokenExpired();
}
