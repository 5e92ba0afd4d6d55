/*
 * Holds one vehicle's position, speed, mileage and status, all as strings, with accessors that
 * neither parse nor check anything.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * GPS 平台的车辆位置；status 1001 行驶，1002 停车，1003 离线
 */
public class CarPosition {
	private String carId;
	private String carNo;
	/**
	 * status is a string code, so compare it with equals rather than ==.
	 */
	private String status;
	private String statusText;
	/**
	 * Latitude and longitude are kept as text, so callers must parse them before doing any
	 * arithmetic or map placement.
	 */
	private String lat;
	private String lng;
	/**
	 * Speed and day mileage are also text; parse them before summing or comparing.
	 */
	private String gpsSpeed;
	private String dayMileage;
	private String tick;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getGpsSpeed() {
		return gpsSpeed;
	}

	public void setGpsSpeed(String gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public String getDayMileage() {
		return dayMileage;
	}

	public void setDayMileage(String dayMileage) {
		this.dayMileage = dayMileage;
	}

	public String getTick() {
		return tick;
	}

	public void setTick(String tick) {
		this.tick = tick;
	}
}
