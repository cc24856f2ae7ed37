/*
 * Models one searchable contact that can be passed between Android components as a Parcelable,
 * with names, phone numbers, friend and selection flags, and several group ids. getComment and
 * getRelTelePhone each pick a value by falling back when the preferred field is blank.
 * cloneContract uses both to build a labelled copy tied to one kind of group. Only part of the
 * state survives parceling, and writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order.
 */
package com.nd.android.u.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.oap.sass.R;

public class SearchContract implements Parcelable{
	private String username;
	private String mobilephone;
	private String telephone;
	private boolean isFriend;
	private boolean isChecked; 
	private long fid;
	private long uapuid;
	private int fgid;
	private String deptid;
	private String classid;
	private String signature;
	private int sysavatar;
	private String note;
	
	public SearchContract(){}
	
	
	public boolean isFriend()
	{
		return this.isFriend;
	}
	public void setIsFriend(boolean isFriend)
	{
		this.isFriend = isFriend;
	}
	
	public long getFid() {
		return fid;
	}
	public void setFid(long fid) {
		this.fid = fid;
	}

	public long getUapuid() {
		return uapuid;
	}
	public void setUapuid(long id) {
		this.uapuid = id;
	}

	public int getFgid() {
		return fgid;
	}
	public void setFgid(int fgid) {
		this.fgid = fgid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getSysavatar() 
	{
		return this.sysavatar;
	}
	public void setSysavatar(int avatarId)
	{
		this.sysavatar = avatarId;
	}
	
	/**
	 * For type 1, 2 or 3 this copies fgid, classid or deptid respectively, and names the copy
	 * getComment() plus a localized label in parentheses; for example, note "Ann" with type 1
	 * gives "Ann(" + friend string + ")". Any other type copies no group id and leaves username
	 * null. The ids, avatar, signature and resolved phone are always copied, but mobilephone, note
	 * and both flags are not.
	 */
	public SearchContract cloneContract(int type)
    {
    	SearchContract o = new SearchContract();
		switch (type) {
		case 1:
			o.fgid = fgid;
			o.setUsername(getComment()+"("+OapApplication.getContext().getResources().getString(R.string.friend)+")");
			break;
		case 2:
			o.classid = classid;
			o.setUsername(getComment()+"("+OapApplication.getContext().getResources().getString(R.string.edittxtnull_title)+")");
			break;
		case 3:
			o.deptid = deptid;
			o.setUsername(getComment()+"("+OapApplication.getContext().getResources().getString(R.string.receive_staff)+")");
			break;
		}
    	o.fid = fid;
    	o.uapuid = uapuid;
    	o.sysavatar = sysavatar;
		o.signature = signature;
		o.telephone = getRelTelePhone();
    	return o;
    }
	
	public String getNote()
	{
		return this.note;
	}
	public void setNote(String note)
	{
		this.note = note;
	}


	public String getTelephone() {
		return telephone;
	}


	public String getMobilephone() {
		return mobilephone;
	}


	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}


	public String getDeptid() {
		return deptid;
	}


	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}


	public String getClassid() {
		return classid;
	}


	public void setClassid(String classid) {
		this.classid = classid;
	}


	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	/**
	 * Returns telephone unless it is null, empty or the literal text "null"; otherwise it returns
	 * mobilephone, which may itself be null.
	 */
	public String getRelTelePhone(){
		String tele = (telephone!=null&&!telephone.equals("")&&!telephone.equals("null")) ? telephone : mobilephone;
		return tele;
	}

	public String getComment() {
		return (note!=null&&!note.equals("")&&!note.equals("null")) ? note : username;
	}
	
	public boolean isChecked() {
		return isChecked;
	}


	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Writes only six fields, in an order that the Parcel constructor must match; every other
	 * field comes back unset after a round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(mobilephone);
		dest.writeLong(this.fid);
		dest.writeLong(this.uapuid);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeInt(this.sysavatar);
		
	}
	
	public static final Parcelable.Creator<SearchContract> CREATOR
		= new Parcelable.Creator<SearchContract>() {
		public SearchContract createFromParcel(Parcel in) {
			return new SearchContract(in);
		}

		public SearchContract[] newArray(int size) {
			return new SearchContract[size];
		}
		
	};
	
	private SearchContract(Parcel parcel)
	{
		this.username = parcel.readString();
		this.mobilephone = parcel.readString();
		this.fid = parcel.readLong();
		this.uapuid = parcel.readLong();
		int ischeck = parcel.readInt(); 
		this.isChecked = (ischeck == 1) ? true : false;
		this.sysavatar = parcel.readInt();
	}

}
