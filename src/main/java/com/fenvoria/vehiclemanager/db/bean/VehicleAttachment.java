/*
 * ORMLite entity for a vehicle attachment: a string id plus a foreign key to its vehicle in the
 * vehicle_id column.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 车辆附件
 * 
 */
@DatabaseTable(tableName = "vehicle_attachment")
public class VehicleAttachment {
	@DatabaseField(id = true)
	private String vehicle_attachment_id;// 附件ID
	/**
	 * Only the vehicle's id is stored, so the other fields of a loaded Vehicle stay empty until it
	 * is refreshed.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true)
	private Vehicle vehicle;// 车辆

	public String getVehicle_attachment_id() {
		return vehicle_attachment_id;
	}

	public void setVehicle_attachment_id(String vehicle_attachment_id) {
		this.vehicle_attachment_id = vehicle_attachment_id;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
