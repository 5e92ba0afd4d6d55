/*
 * BaseResponse that adds a status_list of BaseDicInfo, which is null until set.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetBaseDicResponse extends BaseResponse {
	List<BaseDicInfo> status_list;

	public List<BaseDicInfo> getStatus_list() {
		return status_list;
	}

	public void setStatus_list(List<BaseDicInfo> status_list) {
		this.status_list = status_list;
	}
}
