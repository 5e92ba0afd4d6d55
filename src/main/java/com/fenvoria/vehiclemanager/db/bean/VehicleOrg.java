/*
 * ORMLite link entity between a vehicle and an org: each row, keyed by its own string id, opens
 * one vehicle to one org.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 车辆与组织的关联：一行表示该车辆对组织开放
 * 
 */
@DatabaseTable(tableName = "vehicle_org")
public class VehicleOrg {
	@DatabaseField(id = true)
	private String vehicle_org_id;// 关联ID
	/**
	 * Fills Org.vehicleOrgList through the org_id column.
	 */
	@DatabaseField(columnName = "org_id", foreign = true)
	private Org org;// 组织
	/**
	 * foreignAutoRefresh loads the whole Vehicle row with each VehicleOrg, so iterating
	 * Org.vehicleOrgList gives complete vehicles. The org side holds only its id.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true, foreignAutoRefresh = true)
	private Vehicle vehicle;// 车辆

	public String getVehicle_org_id() {
		return vehicle_org_id;
	}

	public void setVehicle_org_id(String vehicle_org_id) {
		this.vehicle_org_id = vehicle_org_id;
	}

	public Org getOrg() {
		return org;
	}

	public void setOrg(Org org) {
		this.org = org;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
