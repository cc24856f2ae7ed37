/*
 * getUnitlist returns the same list created at construction, never null, so callers fill it in
 * place.
 */
package com.nd.android.u.cloud.bean;

import java.util.ArrayList;

/**
 * 加入组织校验后服务端匹配到的单位
 */
public class OapAddOrgParamsOut {
	private ArrayList<OapUnit> unitlist = new ArrayList<OapUnit>();

	public ArrayList<OapUnit> getUnitlist() {
		return unitlist;
	}
}
