/*
 * Response typed to a FeeListItem list, holding it in fee_list.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetFeeListResponse extends Response<List<FeeListItem>> {
	List<FeeListItem> fee_list;

	public List<FeeListItem> getFee_list() {
		return fee_list;
	}

	public void setFee_list(List<FeeListItem> fee_list) {
		this.fee_list = fee_list;
	}
}
