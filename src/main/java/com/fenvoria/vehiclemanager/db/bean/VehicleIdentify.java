/*
 * ORMLite entity for vehicle identification rows: a string id plus a foreign key to one vehicle in
 * vehicle_id.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 车辆识别信息
 * 
 */
@DatabaseTable(tableName = "vehicle_identify")
public class VehicleIdentify {
	@DatabaseField(id = true)
	private String vehicle_identify_id;// 识别信息ID
	/**
	 * Only the vehicle id is kept, and the other fields of a loaded Vehicle are empty until it is
	 * refreshed.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true)
	private Vehicle vehicle;// 车辆

	public String getVehicle_identify_id() {
		return vehicle_identify_id;
	}

	public void setVehicle_identify_id(String vehicle_identify_id) {
		this.vehicle_identify_id = vehicle_identify_id;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
