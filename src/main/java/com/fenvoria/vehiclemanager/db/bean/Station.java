/*
 * ORMLite entity for a fuel station stored under a login name, with its name and coordinates kept
 * as strings. StationDao finds stations by login name alone or by login name plus station name, so
 * that pair serves as the lookup key while station_id stays the primary key.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 加油站。FeeStation already uses the table name station, so this one is gas_station.
 * 
 */
@DatabaseTable(tableName = "gas_station")
public class Station {
	@DatabaseField(id = true)
	private String station_id;// 加油站ID
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String station_name;// 加油站名称
	/**
	 * Longitude and latitude are stored as text, so callers parse them before doing any
	 * arithmetic.
	 */
	@DatabaseField
	private String station_lng;// 经度
	@DatabaseField
	private String station_lat;// 纬度
	@DatabaseField
	private String update_time;// 更新时间

	public String getStation_id() {
		return station_id;
	}

	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getStation_lng() {
		return station_lng;
	}

	public void setStation_lng(String station_lng) {
		this.station_lng = station_lng;
	}

	public String getStation_lat() {
		return station_lat;
	}

	public void setStation_lat(String station_lat) {
		this.station_lat = station_lat;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
