/*
 * Maps one refuelling record to a row of the oil table, with price, amount, volume, mileage and
 * station, and a foreign link to its Vehicle. Its Vehicle-typed field is what lets Vehicle's
 * oilList collection find these rows. Rows are keyed by the string loc_id, which the caller sets.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 每次加油的相关数据
 * 
 */
@DatabaseTable(tableName = "oil")
public class Oil {
	/**
	 * Not generated by the database, so it must be filled before insert; it is distinct from
	 * oil_id below, which is kept in a separate numbered column.
	 */
	@DatabaseField(id = true)
	private String loc_id;// 本地ID
	@DatabaseField
	private int data_type;// 记录类型（1为本地 2为服务端）
	@DatabaseField
	private String is_used;// 是否启用（0：启用 1：删除）
	@DatabaseField
	private int oil_id;// 编号
	@DatabaseField
	private double oil_avg_number;// 平均百公里油耗
	@DatabaseField
	private String oil_time;// 加油时间
	/**
	 * Stored as an int, so a caller converting from a decimal reading must round or cast before
	 * calling setOil_mileage.
	 */
	@DatabaseField
	private int oil_mileage;// 里程数
	/**
	 * Keeps the type's name, not an OilType key, so renaming a type does not change existing rows.
	 */
	@DatabaseField
	private String oil_type_name;// 油类型名称
	/**
	 * Price, money and volume are independent double columns; nothing in this class computes one
	 * from the others.
	 */
	@DatabaseField
	private double oil_price;// 加油单价
	@DatabaseField
	private double oil_money;// 加油金额
	@DatabaseField
	private double oil_number;// 加油量
	@DatabaseField
	private String station_name;// 加油站名称
	/**
	 * Stores only the vehicle's key in vehicle_id; foreignAutoRefresh reloads the full Vehicle on
	 * each query, and Vehicle's oilList is filled through this same column.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true, foreignAutoRefresh = true)
	private Vehicle vehicle;// 车辆
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String update_time;// 更新时间
	@DatabaseField
	private String attachment_ids;// 附件id，多个以逗号隔开
	@DatabaseField
	private boolean is_submit; // 是否已经提交过到服务器

	public int getOil_id() {
		return oil_id;
	}

	public void setOil_id(int oil_id) {
		this.oil_id = oil_id;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public double getOil_avg_number() {
		return oil_avg_number;
	}

	public void setOil_avg_number(double oil_avg_number) {
		this.oil_avg_number = oil_avg_number;
	}

	public String getOil_time() {
		return oil_time;
	}

	public void setOil_time(String oil_time) {
		this.oil_time = oil_time;
	}

	public int getOil_mileage() {
		return oil_mileage;
	}

	public void setOil_mileage(int oil_mileage) {
		this.oil_mileage = oil_mileage;
	}

	public String getOil_type_name() {
		return oil_type_name;
	}

	public void setOil_type_name(String oil_type_name) {
		this.oil_type_name = oil_type_name;
	}

	public double getOil_price() {
		return oil_price;
	}

	public void setOil_price(double oil_price) {
		this.oil_price = oil_price;
	}

	public double getOil_money() {
		return oil_money;
	}

	public void setOil_money(double oil_money) {
		this.oil_money = oil_money;
	}

	public double getOil_number() {
		return oil_number;
	}

	public void setOil_number(double oil_number) {
		this.oil_number = oil_number;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	/**
	 * Boolean getter named getIs_submit, whereas Fee names its getter isIs_submit.
	 */
	public boolean getIs_submit() {
		return this.is_submit;
	}

	public void setIs_submit(boolean is_submit) {
		this.is_submit = is_submit;
	}

	public int getData_type() {
		return this.data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public String getLoc_id() {
		return this.loc_id;
	}

	public void setLoc_id(String id) {
		this.loc_id = id;
	}

	public String getLogin_name() {
		return this.login_name;
	}

	public void setLogin_name(String loginName) {
		this.login_name = loginName;
	}

	public String getAttachment_ids() {
		return attachment_ids;
	}

	public void setAttachment_ids(String attachment_ids) {
		this.attachment_ids = attachment_ids;
	}

	public String getIs_used() {
		return this.is_used;
	}

	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}

}
