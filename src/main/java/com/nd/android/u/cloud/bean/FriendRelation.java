package com.nd.android.u.cloud.bean;

public class FriendRelation{
	long uid;
	long fid;
	int fgid;
	String note;
	
	public FriendRelation(){
		
	}
	
    /**
     * The node argument is stored as note. getNode and setNoTe read and write that same field.
     */
    public FriendRelation(long uid, long fid, int fgid, String node) {
		super();
		this.uid = uid;
		this.fid = fid;
		this.fgid = fgid;
		this.note = node;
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
	public void setFid(long fig) {
		this.fid = fig;
	}
	public void setFgid(int fgid) {
		this.fgid = fgid;
	}
	public String getNode() {
		return note;
	}
	public void setNoTe(String node) {
		this.note = node;
	}
    
}
