/*
 * Identifies one user's show image by uid. equals and hashCode use only the uid, so instances
 * built separately for the same uid match as map keys, queue entries and set members. The URL is
 * filled in from the uid by OapImageSupportCom on first getUrl. Serializable lets it travel in an
 * Android Bundle.
 */
package com.nd.android.u.image;

import com.nd.android.u.cloud.com.base.OapImageSupportCom;

import java.io.Serializable;

public class UserShowImage implements Serializable {
	
	private static final long serialVersionUID = 1;
	private String url;
    private long uid;
	
	public UserShowImage(){
	}
	
	public UserShowImage(long uid){
		this.uid = uid;
	}

    public long getUid() {
    	
        return this.uid;
    }

    public String getUrl() {
    	if(this.url == null){
    		initUrl();
    	}
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setId(int id){
    	this.uid = id;
    }
    
    public void initUrl(){
    	this.url = OapImageSupportCom.getFaceUserShowUrl(this.uid);
    }

    public void setUid(long uid){
    	this.uid = uid;
    }
    
    @Override
    public int hashCode() {
    	// Casts the long uid to int; equal uids always give equal hashes.
    	return (int)this.uid;
    }

    
    public String getFileName() {
    	// For uid 42 the name is "42.jpg".
    	String defaultFilename = new StringBuilder(String.valueOf(uid)).append(".jpg").toString();
    	return defaultFilename;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserShowImage) {
        	UserShowImage image = (UserShowImage) obj;
        	if(this.uid == image.uid) return true;
        	else return false;
        }
        
        return false;
    }
    
    @Override
    public String toString() {
    	StringBuffer strbuf = new StringBuffer();
    	strbuf.append("uid="+this.uid);
    	// Prints the url field directly, so it shows null until getUrl or initUrl has run.
    	strbuf.append(",url="+this.url);
    	return strbuf.toString();
    }
}
