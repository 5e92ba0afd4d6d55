/*
 * ORMLite entity for oil types, one row per type name under a login name. The DAO lookups filter
 * on login_name and oil_type_name, and update_time is kept as plain text.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 油品类型
 * 
 */
@DatabaseTable(tableName = "oil_type")
public class OilType {
	/**
	 * The caller chooses this string key, so a second save with the same id fails instead of
	 * adding a row.
	 */
	@DatabaseField(id = true)
	private String oil_type_id;// 油品类型ID
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String oil_type_name;// 油品类型名称
	@DatabaseField
	private String update_time;// 更新时间

	public String getOil_type_id() {
		return oil_type_id;
	}

	public void setOil_type_id(String oil_type_id) {
		this.oil_type_id = oil_type_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getOil_type_name() {
		return oil_type_name;
	}

	public void setOil_type_name(String oil_type_name) {
		this.oil_type_name = oil_type_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
