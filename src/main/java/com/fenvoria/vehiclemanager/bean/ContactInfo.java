/*
 * Holds one contact's ids, name, login and mobile number, plus a selection flag; the accessors
 * store and return values unchanged.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 联系人；type 为列表选中标记（0 未选，1 选中）
 */
public class ContactInfo {
	private String user_id;
	private String user_name;
	private String login_id;
	/**
	 * person_id is an int while user_id is a String, so the two ids cannot be compared without
	 * converting one of them.
	 */
	private int person_id;
	private String user_mobile;
	/**
	 * An int field defaults to 0, so a new instance starts unselected until setType(1) is called.
	 */
	private int type;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public int getPerson_id() {
		return person_id;
	}

	public void setPerson_id(int person_id) {
		this.person_id = person_id;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
