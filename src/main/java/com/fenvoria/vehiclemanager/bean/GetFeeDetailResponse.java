/*
 * BaseResponse that adds a single FeeListItem under fee_detail.
 */
package com.fenvoria.vehiclemanager.bean;

public class GetFeeDetailResponse extends BaseResponse {
	FeeListItem fee_detail;

	public FeeListItem getFee_detail() {
		return fee_detail;
	}

	public void setFee_detail(FeeListItem fee_detail) {
		this.fee_detail = fee_detail;
	}
}
