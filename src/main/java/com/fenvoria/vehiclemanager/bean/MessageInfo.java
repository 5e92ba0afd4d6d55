/*
 * Holds one message as plain strings; its fields match the stored Message entity, except that
 * Message also has login_name.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * 组织消息（服务器格式）
 */
public class MessageInfo {
	/**
	 * Corresponds to Message.message_id, which is the primary key of that table.
	 */
	private String message_id;
	private String message_type;
	private String message_title;
	private String message_content;
	/**
	 * The update time is text, so sorting by it as a string orders correctly only with one
	 * fixed-width format.
	 */
	private String update_time;
	/**
	 * is_read is a string flag; the stored Message keeps Y or N in the same field.
	 */
	private String is_read;
	private String path_url;
	private String reference_id;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getPath_url() {
		return path_url;
	}

	public void setPath_url(String path_url) {
		this.path_url = path_url;
	}

	public String getReference_id() {
		return reference_id;
	}

	public void setReference_id(String reference_id) {
		this.reference_id = reference_id;
	}
}
