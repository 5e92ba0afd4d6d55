/*
 * ORMLite entity for an organisation stored under a login name, with a status code and a lazy
 * collection of the vehicle_org rows that open vehicles to it. OrgService replaces these rows from
 * server data but leaves the link rows in place.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * 组织
 * 
 */
@DatabaseTable(tableName = "org")
public class Org {
	/**
	 * This is the server's org id, so an org that is synced again matches its earlier vehicle_org
	 * rows.
	 */
	@DatabaseField(id = true)
	private String org_id;// 组织ID
	@DatabaseField
	private String login_name;// 登录账号
	@DatabaseField
	private String org_name;// 组织名称
	/**
	 * Text: "1001" invited, "1002" joined, "1003" applying.
	 */
	@DatabaseField
	private String status;// 状态
	/**
	 * Lazy: each iteration queries the vehicle_org rows whose org_id is this org's.
	 */
	@ForeignCollectionField
	private Collection<VehicleOrg> vehicleOrgList;

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getOrg_name() {
		return org_name;
	}

	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * ORMLite fills this only on objects it loads, so an Org built with new has null here until it
	 * is queried.
	 */
	public Collection<VehicleOrg> getVehicleOrgList() {
		return vehicleOrgList;
	}

	public void setVehicleOrgList(Collection<VehicleOrg> vehicleOrgList) {
		this.vehicleOrgList = vehicleOrgList;
	}
}
