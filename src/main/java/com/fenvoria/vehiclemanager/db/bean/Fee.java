/*
 * Maps one fee record to a row of the fee table; ORMLite fills and reads the annotated private
 * fields, and the accessors give the rest of the app access to them. Rows are keyed by the string
 * loc_id and point to their Vehicle through the vehicle_id column.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fee")
public class Fee {
	/**
	 * Marked id = true and not generated, so the caller must set it before create; a second create
	 * with the same value fails, while createOrUpdate replaces the row.
	 */
	@DatabaseField(id = true)
	private String loc_id;// 本地ID
	@DatabaseField
	private int data_type;// 记录类型（1为本地 2为服务端）
	@DatabaseField
	private String is_used;// 是否启用（0：启用 1：删除）
	@DatabaseField
	private int fee_id;// 编号
	@DatabaseField
	private double fee_avg_number;// 平均值
	@DatabaseField
	private String fee_time;// 费用发生时间
	/**
	 * Holds the FeeType key as text, not a foreign object, so no join loads the type;
	 * fee_type_string carries the free-text name instead.
	 */
	@DatabaseField
	private String fee_type;// 费用类型id
	@DatabaseField
	private double fee_money;// 费用金额
	@DatabaseField
	private String remark;// 备注
	@DatabaseField
	private String station_address;// 站
	/**
	 * Only the vehicle's vehicle_id goes into this column; foreignAutoRefresh makes each query of
	 * a Fee run a second query to fill the rest of the Vehicle's fields.
	 */
	@DatabaseField(columnName = "vehicle_id", foreign = true, foreignAutoRefresh = true)
	private Vehicle vehicle;// 车辆
	@DatabaseField
	private String fee_type_string;// 费用类型（选择其它类型时使用）
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String update_time;// 更新时间
	/**
	 * Stored as one comma-separated string, so callers split it themselves.
	 */
	@DatabaseField
	private String attachment_ids;// 附件id，多个以逗号隔开
	@DatabaseField
	private boolean is_submit; // 是否已经提交过到服务器

	public String getLoc_id() {
		return loc_id;
	}

	public void setLoc_id(String loc_id) {
		this.loc_id = loc_id;
	}

	public int getFee_id() {
		return fee_id;
	}

	public void setFee_id(int fee_id) {
		this.fee_id = fee_id;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public double getFee_avg_number() {
		return fee_avg_number;
	}

	public void setFee_avg_number(double fee_avg_number) {
		this.fee_avg_number = fee_avg_number;
	}

	public String getFee_time() {
		return fee_time;
	}

	public void setFee_time(String fee_time) {
		this.fee_time = fee_time;
	}

	public String getFee_type() {
		return fee_type;
	}

	public void setFee_type(String fee_type) {
		this.fee_type = fee_type;
	}

	public String getFee_type_string() {
		return fee_type_string;
	}

	public void setFee_type_string(String fee_type_string) {
		this.fee_type_string = fee_type_string;
	}

	public double getFee_money() {
		return fee_money;
	}

	public void setFee_money(double fee_money) {
		this.fee_money = fee_money;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIs_used() {
		return is_used;
	}

	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}

	public String getStation_address() {
		return station_address;
	}

	public void setStation_address(String station_address) {
		this.station_address = station_address;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getAttachment_ids() {
		return attachment_ids;
	}

	public void setAttachment_ids(String attachment_ids) {
		this.attachment_ids = attachment_ids;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	/**
	 * Named isIs_submit for the boolean property, whereas Oil exposes the same column as
	 * getIs_submit.
	 */
	public boolean isIs_submit() {
		return is_submit;
	}

	public void setIs_submit(boolean is_submit) {
		this.is_submit = is_submit;
	}
}
