/*
 * Value key with equals and hashCode over appid and code, usable in hash-based collections.
 */
package com.nd.android.u.cloud.cache;

import java.io.Serializable;

/**
 * 应用角标的键：应用id加功能代码
 */
public class CornerMark implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are public and mutable. Changing them after the object is stored as a hash key
	 * makes it unfindable.
	 */
	public int appid;
	public String code;

	public CornerMark(int appid, String code) {
		this.appid = appid;
		this.code = code;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CornerMark)) {
			return false;
		}
		CornerMark cm = (CornerMark) o;
		// Two null codes count as equal; a null code never equals a non-null one.
		return appid == cm.appid && (code == null ? cm.code == null : code.equals(cm.code));
	}

	@Override
	public int hashCode() {
		// For example, appid 2 with a null code hashes to 62.
		return appid * 31 + (code == null ? 0 : code.hashCode());
	}
}
