/*
 * Response typed to a VehicleInfo list, holding it in vehicle_list.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class GetVehicleListResponse extends Response<List<VehicleInfo>> {
	List<VehicleInfo> vehicle_list;

	public List<VehicleInfo> getVehicle_list() {
		return vehicle_list;
	}

	public void setVehicle_list(List<VehicleInfo> vehicle_list) {
		this.vehicle_list = vehicle_list;
	}
}
