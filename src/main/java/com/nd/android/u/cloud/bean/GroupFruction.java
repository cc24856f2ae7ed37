/*
 * Pairs a function name with an int check flag; both are set at construction and can be changed
 * later.
 */
package com.nd.android.u.cloud.bean;

public class GroupFruction {
 String funName;
 int isCheck;
public GroupFruction(String funName, int isCheck) {
	super();
	this.funName = funName;
	this.isCheck = isCheck;
}
public String getFunName() {
	return funName;
}
public int getIsCheck() {
	return isCheck;
}
public void setFunName(String funName) {
	this.funName = funName;
}
public void setIsCheck(int isCheck) {
	this.isCheck = isCheck;
}
 
}
