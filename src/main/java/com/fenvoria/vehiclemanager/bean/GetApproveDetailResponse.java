/*
 * Adds approval details to BaseResponse's code and message: vehicle, applicant, cost and rental
 * data, flow step and time span. It also holds three lists of title, value and time rows. Every
 * field is a string or a list, and the accessors do no conversion.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

/**
 * 用车审批详情
 */
public class GetApproveDetailResponse extends BaseResponse {
	/**
	 * Ids such as vehicle_id, vehicle_type_id and person_id are strings here, unlike the int
	 * person_id in ContactInfo, so convert before comparing across types.
	 */
	private String vehicle_id;
	private String vehicle_no;
	/**
	 * The seat count is text; parse it before any arithmetic.
	 */
	private String vehicle_seat;
	private String vehicle_type;
	private String vehicle_type_id;
	private String person_id;
	private String user_name;
	private String user_mobile;
	/**
	 * is_own is a string flag, and nothing here limits its values.
	 */
	private String is_own;
	/**
	 * fee is text here, unlike FeeListItem's double fee_money.
	 */
	private String fee;
	private String rent_type;
	private String rent_company_name;
	private String send_user;
	/**
	 * The flow step is a string, so ordering steps needs parsing: as text, "10" sorts before "9".
	 */
	private String cur_flow_level;
	/**
	 * Both times are strings; comparing them as text orders them correctly only if both share one
	 * fixed-width format.
	 */
	private String get_on_time;
	private String end_time;
	/**
	 * All three lists use this class's own TitleValue, which is a different type from
	 * GetRentDetailResponse.TitleValue despite having the same fields.
	 */
	private List<TitleValue> approve_detail;
	private List<TitleValue> apply_approve;
	private List<TitleValue> cancel_approve;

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

	public String getVehicle_type_id() {
		return vehicle_type_id;
	}

	public void setVehicle_type_id(String vehicle_type_id) {
		this.vehicle_type_id = vehicle_type_id;
	}

	public String getPerson_id() {
		return person_id;
	}

	public void setPerson_id(String person_id) {
		this.person_id = person_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public String getIs_own() {
		return is_own;
	}

	public void setIs_own(String is_own) {
		this.is_own = is_own;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getRent_type() {
		return rent_type;
	}

	public void setRent_type(String rent_type) {
		this.rent_type = rent_type;
	}

	public String getRent_company_name() {
		return rent_company_name;
	}

	public void setRent_company_name(String rent_company_name) {
		this.rent_company_name = rent_company_name;
	}

	public String getSend_user() {
		return send_user;
	}

	public void setSend_user(String send_user) {
		this.send_user = send_user;
	}

	public String getCur_flow_level() {
		return cur_flow_level;
	}

	public void setCur_flow_level(String cur_flow_level) {
		this.cur_flow_level = cur_flow_level;
	}

	public String getGet_on_time() {
		return get_on_time;
	}

	public void setGet_on_time(String get_on_time) {
		this.get_on_time = get_on_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public List<TitleValue> getApprove_detail() {
		return approve_detail;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getApprove_detail.
	 */
	public void setApprove_detail(List<TitleValue> approve_detail) {
		this.approve_detail = approve_detail;
	}

	public List<TitleValue> getApply_approve() {
		return apply_approve;
	}

	public void setApply_approve(List<TitleValue> apply_approve) {
		this.apply_approve = apply_approve;
	}

	public List<TitleValue> getCancel_approve() {
		return cancel_approve;
	}

	public void setCancel_approve(List<TitleValue> cancel_approve) {
		this.cancel_approve = cancel_approve;
	}

	/**
	 * One row of title, value and time, all strings. It is static, so rows can be created without
	 * an enclosing response.
	 */
	public static class TitleValue {
		private String title;
		private String value;
		private String time;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
