/*
 * Holds an organisation's id, name and status as strings; nothing checks or converts them, and
 * each stays null until set.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 保管车组织（服务器格式）
 */
public class OrgInfo {
	private String org_id;
	private String org_name;
	private String status;

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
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
}
