/*
 * Holds the logged-in user's profile as plain string fields with getters and setters. Every value,
 * ids and birthday included, is kept as text, and no field is checked or converted. is_validated
 * has a setter but no getter, so this class never hands that value back.
 */
package com.nordelix.soyaosong.util;

/**
 * 登录用户的信息，保存在SDK中
 */
public class UserInfo {
	private String user_id;
	private String user_name;
	private String full_name;
	private String email;
	private String sex;
	private String is_validated;
	private String birthday;
	private String addr_id;
	private String tel_id;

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

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setIs_validated(String is_validated) {
		this.is_validated = is_validated;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public String getTel_id() {
		return tel_id;
	}

	public void setTel_id(String tel_id) {
		this.tel_id = tel_id;
	}
}
