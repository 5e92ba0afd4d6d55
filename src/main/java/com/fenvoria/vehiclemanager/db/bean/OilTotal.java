/*
 * ORMLite entity for the oil_total table: a string-keyed row that points to one vehicle through
 * the vehicle_id column.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 车辆加油统计
 * 
 */
@DatabaseTable(tableName = "oil_total")
public class OilTotal {
	/**
	 * The primary key is set by the caller, because ORMLite does not generate a string id.
	 */
	@DatabaseField(id = true)
	private String oil_total_id;// 统计ID
	/**
	 * Fills Vehicle.oilTotalList through the vehicle_id column.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true)
	private Vehicle vehicle;// 车辆

	public String getOil_total_id() {
		return oil_total_id;
	}

	public void setOil_total_id(String oil_total_id) {
		this.oil_total_id = oil_total_id;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
