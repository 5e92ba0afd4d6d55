/*
 * Maps one vehicle row keyed by vehicle_id and exposes three lazy foreign collections, violations,
 * oil totals and oil records, that ORMLite loads from the child tables' vehicle foreign columns.
 * Fee and Oil rows point here and auto-refresh this object, and equality uses vehicle_id only.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * 车辆信息
 * 
 */
@DatabaseTable(tableName = "vehicle")
public class Vehicle {
	/**
	 * Caller-supplied string key; equals and hashCode depend on it, so it must be set before the
	 * object goes into a hash-based collection.
	 */
	@DatabaseField(id = true)
	private String vehicle_id;// 车辆id
	@DatabaseField
	private String vehicle_no;// 车牌号
	@DatabaseField
	private String gbos_relation_code;// 母公司的关联编号
	@DatabaseField
	private String is_used;// 是否启用（0：启用 1：删除）
	@DatabaseField
	private String update_time;// 更新时间
	@DatabaseField
	private String login_name;// 登录账号
	/**
	 * ForeignCollectionField is lazy by default, so each iteration of these collections issues a
	 * query; a Vehicle created with new holds null here until set.
	 */
	@ForeignCollectionField
	private Collection<Violation> violationList;
	@ForeignCollectionField
	private Collection<OilTotal> oilTotalList;
	@ForeignCollectionField
	private Collection<Oil> oilList;

	public String getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(String vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public String getVehicle_no() {
		return vehicle_no;
	}

	public void setVehicle_no(String vehicle_no) {
		this.vehicle_no = vehicle_no;
	}

	public String getGbos_relation_code() {
		return gbos_relation_code;
	}

	public void setGbos_relation_code(String gbos_relation_code) {
		this.gbos_relation_code = gbos_relation_code;
	}

	public String getIs_used() {
		return is_used;
	}

	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	/**
	 * @return the violationList
	 */
	public Collection<Violation> getViolationList() {
		return violationList;
	}

	/**
	 * @param violationList
	 *            the violationList to set
	 */
	public void setViolationList(Collection<Violation> violationList) {
		this.violationList = violationList;
	}

	public Collection<OilTotal> getOilTotalList() {
		return oilTotalList;
	}

	public void setOilTotalList(Collection<OilTotal> oilTotalList) {
		this.oilTotalList = oilTotalList;
	}

	public Collection<Oil> getOilList() {
		return oilList;
	}

	public void setOilList(Collection<Oil> oilList) {
		this.oilList = oilList;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	/**
	 * Vehicles with the same vehicle_id are equal even if other fields differ; a null vehicle_id
	 * throws NullPointerException here and in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		return this == o
				|| (o instanceof Vehicle && vehicle_id
						.equals(((Vehicle) o).vehicle_id));
	}

	@Override
	public int hashCode() {
		return vehicle_id.hashCode();
	}
}
