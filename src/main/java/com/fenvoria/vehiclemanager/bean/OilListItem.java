/*
 * Serializable record of one refuelling entry with plain getters and setters, so instances can be
 * put in a Bundle or Intent extra. No serialVersionUID is declared, so the runtime derives one
 * from the class shape, and adding, removing or retyping fields makes copies serialized before the
 * change fail to load.
 */
package com.fenvoria.vehiclemanager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 加油记录
 */
public class OilListItem implements Serializable{
	 /**
	  * The id is an int while vehicle_id is a String, so the two are compared in different ways.
	  */
	 private int oil_id;
	 private String vehicle_id;
	 private double oil_avg_number;
	 private String oil_time;
	 /**
	  * Mileage is a whole number and cannot hold fractions.
	  */
	 private int oil_mileage;
	 private String oil_type;
	 /**
	  * Price, money and number are stored independently. Nothing here derives one from the others,
	  * so callers must keep them consistent.
	  */
	 private double oil_price;
	 private double oil_money;
	 private double oil_number;
	 private String station_name;
	 /**
	  * Times are kept as raw strings and never parsed in this class.
	  */
	 private String update_time;
	 /**
	  * The List interface is not itself Serializable. Serializing this object succeeds only if the
	  * list held here at runtime is a serializable implementation such as ArrayList, or is null.
	  */
	 private List<String> attachment_list;
	 private String vehicle_no;
	 /**
	  * Kept as text rather than a boolean, so checks against it must compare strings.
	  */
	 private String is_used;

	public String getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(String vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public int getOil_id() {
		return oil_id;
	}

	public void setOil_id(int oil_id) {
		this.oil_id = oil_id;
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

	public String getOil_type() {
		return oil_type;
	}

	public void setOil_type(String oil_type) {
		this.oil_type = oil_type;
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

	public List<String> getAttachment_list() {
		return attachment_list;
	}

	public void setAttachment_list(List<String> attachment_list) {
		this.attachment_list = attachment_list;
	}

	public String getVehicle_no() {
		return vehicle_no;
	}

	public void setVehicle_no(String vehicle_no) {
		this.vehicle_no = vehicle_no;
	}

	public String getIs_used() {
		return is_used;
	}

	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}


}
