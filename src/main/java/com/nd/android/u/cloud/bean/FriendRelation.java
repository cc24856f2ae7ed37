/*
 * Plain data linking user uid to friend fid inside group fgid, with an optional note.
 */
package com.nd.android.u.cloud.bean;

public class FriendRelation{
	long uid;
	long fid;
	int fgid;
	String note;
	
	public FriendRelation(){
		
	}
	
    /**
     * Stores all four values directly; note may be null.
     */
    public FriendRelation(long uid, long fid, int fgid, String note) {
		super();
		this.uid = uid;
		this.fid = fid;
		this.fgid = fgid;
		this.note = note;
	}
	public long getUid() {
		return uid;
	}
	public long getFid() {
		return fid;
	}
	public int getFgid() {
		return fgid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * The parameter fig is stored into fid.
	 */
	public void setFid(long fig) {
		this.fid = fig;
	}
	public void setFgid(int fgid) {
		this.fgid = fgid;
	}
	public String getNote() {
		return note;
	}
	public void setNoTe(String note) {
		this.note = note;
	}
    
}
