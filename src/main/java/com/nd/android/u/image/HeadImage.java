/*
 * Identifies a user's head image by uid and gray flag, and carries the face URL and a system
 * avatar number. It can be passed in a Parcel or through Java serialization. The two-argument
 * constructor derives the URL from the uid. It takes the system avatar from the logged-in user
 * when the uid is theirs, and from the user cache otherwise. Equality uses only uid and gray, so
 * the URL does not affect lookups in the memory cache that uses this class as a key.
 */
package com.nd.android.u.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.UserCacheManager;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;

import java.io.Serializable;

public class HeadImage implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private long uid;

	private String url;

	private boolean gray;
	private int sysavatar;

	/**
	 * Leaves every field at its default; CREATOR fills uid, url and gray afterwards.
	 */
	public HeadImage() {
	};

	public HeadImage(long id, boolean gray) {
		this.uid = id;
		this.url = OapImageSupportCom.getFaceurl(uid);
		this.gray = gray;
		if (uid == GlobalVariable.getInstance().getUid()) {
			if (GlobalVariable.getInstance().getCurrentUser() != null) {
				this.sysavatar = GlobalVariable.getInstance().getCurrentUser()
						.getSysavatar();
			}
		} else {
			// When the user is not cached, sysavatar stays 0.
			OapUser user = UserCacheManager.getInstance().getUser(uid);
			if (user != null) {
				this.sysavatar = user.getSysavatar();
			}
		}
	}
	
	public int getSysavatar() {
		return sysavatar;
	}

	public void setSysavatar(int sysavatar) {
		this.sysavatar = sysavatar;
	}


	public long getUid() {
		return uid;
	}

	public void setGray(boolean gray) {
		this.gray = gray;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(int id) {
		uid = id;
	}

	public boolean isGray() {
		return gray;
	}

	/**
	 * The gray and colored versions of one user share a file; uid 42 gives "42.jpg".
	 */
	public String getFileName() {
		String defaultFilename = uid + ".jpg";
		return defaultFilename;
	}

	@Override
	public int hashCode() {
		// Equal objects share a uid, so this stays consistent with equals; the gray and colored
		// keys of a user land on the same hash.
		return (int) uid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof HeadImage) {
			HeadImage image = (HeadImage) obj;
			if (uid == image.uid && gray == image.gray) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("uid=" + uid);
		strbuf.append(",gray=" + gray);
		strbuf.append(",url=" + url);
		return strbuf.toString();
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// sysavatar is not written, so an image read back from a Parcel has sysavatar 0.
		dest.writeLong(uid);
		dest.writeString(url);
		if (gray)
			dest.writeInt(1);
		else
			dest.writeInt(0);
	}

	public static final Parcelable.Creator<HeadImage> CREATOR = new Creator<HeadImage>() {
		@Override
		public HeadImage[] newArray(int size) {
			return new HeadImage[size];
		}

		@Override
		public HeadImage createFromParcel(Parcel source) {
			HeadImage image = new HeadImage();
			// Same order as writeToParcel
			image.uid = source.readLong();
			image.url = source.readString();
			if (source.readInt() == 1)
				image.gray = true;
			else
				image.gray = false;
			return image;
		}
	};
	
}
