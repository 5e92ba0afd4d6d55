/*
 * Maps one stored message to the OrmLite table named message, with one column per annotated field.
 * The fields mirror MessageInfo plus login_name, which ties each row to an account. OrmLite builds
 * rows through the implicit no-argument constructor, so adding a constructor with parameters also
 * requires declaring an empty one.
 */
package com.fenvoria.vehiclemanager.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息
 * 
 */
@DatabaseTable(tableName = "message")
public class Message {
	/**
	 * id = true makes this the column OrmLite uses for lookups, updates and deletes by id. It is
	 * not generated, so it must be set before a row is created; createOrUpdate replaces an
	 * existing row with the same id.
	 */
	@DatabaseField(id = true)
	private String message_id;// 消息ID
	/**
	 * login_name has no counterpart in MessageInfo, so it must be set separately when copying one
	 * into a Message.
	 */
	@DatabaseField
	private String login_name;// 登录账号
	/**
	 * Without a columnName, each column takes the field's name, so renaming a field changes the
	 * table schema.
	 */
	@DatabaseField
	private String message_type;// 消息类型
	@DatabaseField
	private String message_title;// 消息标题
	@DatabaseField
	private String message_content;// 消息内容
	/**
	 * Stored as text, so ordering by this column sorts as strings rather than as times.
	 */
	@DatabaseField
	private String update_time;// 更新时间
	@DatabaseField
	private String is_read;// 是否已读（Y：已读 N：未读）
	/**
	 * The link is stored as given; nothing here checks its form.
	 */
	@DatabaseField
	private String path_url;// 链接地址
	@DatabaseField
	private String reference_id;// 关联ID

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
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
