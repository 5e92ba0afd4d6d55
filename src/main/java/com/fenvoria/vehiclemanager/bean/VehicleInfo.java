/*
 * Holds one vehicle's details as strings plus an int selection flag, with accessors that store and
 * return values unchanged.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 车辆信息（服务器格式）；type 为列表选中标记（0 未选，1 选中）
 */
public class VehicleInfo {
	private String vehicle_id;
	private String vehicle_no;
	private String gbos_relation_code;
	/**
	 * is_used is a string, as in FeeListItem, so compare it by value.
	 */
	private String is_used;
	private String update_time;
	private String login_name;
	/**
	 * Seat count and type are text, as in GetApproveDetailResponse; parse the seat count before
	 * arithmetic.
	 */
	private String vehicle_seat;
	private String vehicle_type;
	/**
	 * Defaults to 0, so new instances start unselected; setType(1) marks one as selected.
	 */
	private int type;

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

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getVehicle_seat() {
		return vehicle_seat;
	}

	public void setVehicle_seat(String vehicle_seat) {
		this.vehicle_seat = vehicle_seat;
	}

	public String getVehicle_type() {
		return vehicle_type;
	}

	public void setVehicle_type(String vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
