/*
 * Maps one fee category row keyed by fee_type_id, and defines equality by that id alone so
 * instances can be compared or stored in hash-based collections.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fee_type")
public class FeeType {
	@DatabaseField(id = true)
	private String fee_type_id;// 费用类型ID
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String fee_type_name;// 费用类型名称
	@DatabaseField
	private String update_time;// 更新时间

	public String getFee_type_id() {
		return fee_type_id;
	}

	public void setFee_type_id(String fee_type_id) {
		this.fee_type_id = fee_type_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getFee_type_name() {
		return fee_type_name;
	}

	public void setFee_type_name(String fee_type_name) {
		this.fee_type_name = fee_type_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	/**
	 * Two FeeType objects with id "3" are equal even if their names differ; a null fee_type_id on
	 * this object throws NullPointerException here and in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		return this == o
				|| (o instanceof FeeType && fee_type_id
						.equals(((FeeType) o).fee_type_id));
	}

	@Override
	public int hashCode() {
		return fee_type_id.hashCode();
	}
}
