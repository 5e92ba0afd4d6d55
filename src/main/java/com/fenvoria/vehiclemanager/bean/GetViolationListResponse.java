/*
 * Response typed to a ViolationInfo list. Note that the list field is named vehicle_violation, not
 * violation_list.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetViolationListResponse extends Response<List<ViolationInfo>>{
	List<ViolationInfo> vehicle_violation;

	public List<ViolationInfo> getVehicle_violation() {
		return vehicle_violation;
	}

	public void setVehicle_violation(List<ViolationInfo> vehicle_violation) {
		this.vehicle_violation = vehicle_violation;
	}
}
