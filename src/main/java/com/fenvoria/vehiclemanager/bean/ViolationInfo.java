/*
 * Holds one violation record: vehicle, time, place and reason as strings, the fine as a double and
 * the points as an int.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 违章记录
 */
public class ViolationInfo {
	private String vehicle_no;
	private String violation_time;
	private String violation_address;
	private String violation_reason;
	/**
	 * The fine is a double, so adding fines can give values like 0.30000000000000004; round before
	 * display.
	 */
	private double violation_fine;
	/**
	 * Points are whole numbers and read 0 when unset.
	 */
	private int violation_point;

	public String getVehicle_no() {
		return vehicle_no;
	}

	public void setVehicle_no(String vehicle_no) {
		this.vehicle_no = vehicle_no;
	}

	public String getViolation_time() {
		return violation_time;
	}

	public void setViolation_time(String violation_time) {
		this.violation_time = violation_time;
	}

	public String getViolation_address() {
		return violation_address;
	}

	public void setViolation_address(String violation_address) {
		this.violation_address = violation_address;
	}

	public String getViolation_reason() {
		return violation_reason;
	}

	public void setViolation_reason(String violation_reason) {
		this.violation_reason = violation_reason;
	}

	public double getViolation_fine() {
		return violation_fine;
	}

	public void setViolation_fine(double violation_fine) {
		this.violation_fine = violation_fine;
	}

	public int getViolation_point() {
		return violation_point;
	}

	public void setViolation_point(int violation_point) {
		this.violation_point = violation_point;
	}
}
