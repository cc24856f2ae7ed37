/*
 * Holds the data submitted to join an organization and is filled field by field through setters
 * with no validation. unitlist is a public field that no accessor touches, and every other field
 * is private.
 */
package com.nd.android.u.cloud.bean;

import java.util.ArrayList;

/**
 * 加入组织时提交的资料（姓名、手机、验证码、身份证、账号密码及选中的单位）
 */
public class OapAddOrgParamsIn {
	/**
	 * Null until a caller assigns a list; nothing in this class creates one.
	 */
	public ArrayList<OapUnit> unitlist;
	private String name;
	private String mobile;
	private String email;
	private String idcard;
	private String account;
	private String password;
	/**
	 * verifyCode and verifyCodeforjoin are stored separately, and setting one leaves the other
	 * unchanged.
	 */
	private String verifyCode;
	private String verifyCodeforjoin;
	private String unitName;
	private String specialty;
	/**
	 * Stays 0 until setFlag is called; its values are not interpreted in this class.
	 */
	private int flag;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public String getVerifyCodeforjoin() {
		return verifyCodeforjoin;
	}
	public void setVerifyCodeforjoin(String verifyCodeforjoin) {
		this.verifyCodeforjoin = verifyCodeforjoin;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public String getSpecialty() {
		return specialty;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
