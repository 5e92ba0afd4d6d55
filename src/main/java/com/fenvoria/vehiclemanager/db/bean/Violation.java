/*
 * ORMLite entity for a traffic violation: a string id plus a foreign key to the vehicle in
 * vehicle_id.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 违章记录
 * 
 */
@DatabaseTable(tableName = "violation")
public class Violation {
	/**
	 * The caller assigns this key. Only the vehicle's id is stored, so getVehicle returns a
	 * Vehicle that has just its id filled.
	 */
	@DatabaseField(id = true)
	private String violation_id;// 违章ID
	/**
	 * Fills Vehicle.violationList through the vehicle_id column.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true)
	private Vehicle vehicle;// 车辆

	public String getViolation_id() {
		return violation_id;
	}

	public void setViolation_id(String violation_id) {
		this.violation_id = violation_id;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
