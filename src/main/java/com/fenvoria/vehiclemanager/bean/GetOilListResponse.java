/*
 * Response typed to an OilListItem list, holding it in oil_list.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetOilListResponse extends Response<List<OilListItem>> {
	List<OilListItem> oil_list;

	public List<OilListItem> getOil_list() {
		return oil_list;
	}

	public void setOil_list(List<OilListItem> oil_list) {
		this.oil_list = oil_list;
	}
}
