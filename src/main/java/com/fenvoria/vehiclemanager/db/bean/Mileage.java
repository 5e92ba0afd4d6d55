/*
 * Maps one recorded mileage reading of a vehicle to the ORMLite table mileage, with plain getters
 * and setters over its columns and the vehicle held as a foreign row.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 车辆里程记录
 * 
 */
@DatabaseTable(tableName = "mileage")
public class Mileage {
	/**
	 * Not a generated id, so the caller supplies the string before saving.
	 */
	@DatabaseField(id = true)
	private String mileage_id;// 里程记录ID
	@DatabaseField
	private String login_name;// 登录账号
	/**
	 * Only the vehicle's id is stored in vehicle_id; foreignAutoRefresh makes ORMLite load the
	 * whole Vehicle row whenever a Mileage is read.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true, foreignAutoRefresh = true)
	private Vehicle vehicle;// 车辆
	/**
	 * An int, like Oil.oil_mileage, so only whole units are kept.
	 */
	@DatabaseField
	private int mileage;// 里程数
	@DatabaseField
	private String mileage_time;// 记录时间
	/**
	 * A new Mileage starts false, Java's default for boolean, so it counts as unsubmitted until
	 * set.
	 */
	@DatabaseField
	private boolean is_submit; // 是否已经提交过到服务器

	public String getMileage_id() {
		return mileage_id;
	}

	public void setMileage_id(String mileage_id) {
		this.mileage_id = mileage_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public int getMileage() {
		return mileage;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public String getMileage_time() {
		return mileage_time;
	}

	public void setMileage_time(String mileage_time) {
		this.mileage_time = mileage_time;
	}

	public boolean isIs_submit() {
		return is_submit;
	}

	public void setIs_submit(boolean is_submit) {
		this.is_submit = is_submit;
	}
}
