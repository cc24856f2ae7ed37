/*
 * Holds a unit id, department id and chosen node name for a screening filter; the name field is
 * package-private and read directly by PhotoScreenCondition.
 */
package com.nd.android.u.cloud.data;

public class Status {
	public int unitid; // 组织ID
	public int deptid; // 部门ID
	String selectedNodeName; // 选择树控件后部门名称

	public int getUnitid() {
		return unitid;
	}

	public int getDeptid() {
		return deptid;
	}

	public Status(int unitid, int deptid, String selectedNodeName) {
		this.unitid = unitid;
		this.deptid = deptid;
		this.selectedNodeName = selectedNodeName;
	}

}
