/*
 * Abstract base for list tree nodes that hold expand and leaf flags, with subclasses supplying
 * counts, a work id, an image URL and the wrapped object.
 */
package com.nd.android.u.cloud.bean;

public abstract class BaseNode {
	
	protected int type;//type 1:联系人类，2：群组，3:公众号，4：管理号
	
	protected boolean isExpand;
	
	protected boolean isLeaf;
	
	protected int Name;

	public boolean isExpand() {
		return isExpand;
	}
	
	/**
	 * Flips the flag instead of setting it and returns the new state.
	 */
	public boolean setExpand() {
		isExpand = !isExpand;
		return isExpand;
	}
	
	public boolean isLeaf() {
		return isLeaf;
	}
	

	public abstract int getCountUser();
	
	public abstract int getCountLineUser();
	
	public abstract String getWorkId();

	public abstract String getImageUrl();

	public abstract Object getObject();
}
