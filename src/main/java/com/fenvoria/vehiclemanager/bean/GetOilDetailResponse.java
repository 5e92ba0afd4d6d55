/*
 * BaseResponse that adds a single OilListItem under oil_detail.
 */
package com.fenvoria.vehiclemanager.bean;

public class GetOilDetailResponse extends BaseResponse {
	OilListItem oil_detail;

	public OilListItem getOil_detail() {
		return oil_detail;
	}

	public void setOil_detail(OilListItem oil_detail) {
		this.oil_detail = oil_detail;
	}
	
}
