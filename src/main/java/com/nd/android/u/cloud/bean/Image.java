/*
 * Describes one photo: ids, 160 and 480 thumbnail URLs, a file DNA and times. It moves between
 * JSON, Android Parcel and Java serialization. setJsonObject and setExistJsonObject build both
 * thumbnail URLs from the host part of file_url and the picture id. setGroupAlbumJsonObject takes
 * its URLs from the caller instead. equals and hashCode both rely on the pair file_dna and
 * url_160, so they must stay in step.
 */
package com.nd.android.u.cloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.chat.image.ImageManager;
import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.helper.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Image  implements Parcelable, Serializable{
	long 	uid 				= 0;	// 登陆用户id
	long 	imageId				= 0;
	long	gid					= 0;
	long    create_uid          = 0;    // 创建者ID
	int 	nav_cnt				= 0;
	String	url_160 		= null;
	String	url_480 		= null;
	String  file_dna        = null; // 文件dna
	String  file_url;
	String 	create_time;
	String	update_time;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. file_url is not in the parcel,
	 * so an unparcelled copy has file_url null.
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Creator<Image>() {  
		
        //将Parcel对象反序列化为Image   
        @Override
        public Image createFromParcel(Parcel source) {
        	Image p = new Image();
            p.uid 		= source.readLong(); 	// 登陆用户id
            p.nav_cnt 	= source.readInt();
            p.url_160 	= source.readString();
            p.url_480 	= source.readString();
            p.file_dna 	= source.readString();
            p.imageId 	= source.readLong();
            p.create_time 	= source.readString();
            p.update_time 	= source.readString();
            p.gid 		= source.readLong();
            p.create_uid = source.readLong();
            return p;  
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }  
    };
    
	@Override
	public int describeContents() {
		// No file descriptors are written, so the standard 0 is returned.
		return 0;
	}
	  
    @Override   
    public void writeToParcel(Parcel dest, int flags) {     
        // Write order: uid, nav_cnt, url_160, url_480, file_dna, imageId, create_time,
        // update_time, gid, create_uid. Changing one side without the other misreads every later
        // field.
        dest.writeLong(uid);   
        dest.writeInt(nav_cnt); 
        dest.writeString(url_160);
        dest.writeString(url_480);
        dest.writeString(file_dna);
        dest.writeLong(imageId);
        dest.writeString(create_time);
        dest.writeString(update_time);
        dest.writeLong(gid);
        dest.writeLong(create_uid);
    }   
    
    
    public Image() {
    	super();
    }
    
    public Image(long uid,String url_160) {
		super();
		this.uid = uid;
		this.url_160 = url_160;
	}

    public Image(long uid,String url_160,String url_480) {
        super();
        this.uid = uid;
        this.url_160 = url_160;
        this.url_480 =url_480;
    }
    
    @Override
    public boolean equals(Object o)
    {
    	// Equality needs a non-null file_dna and url_160 on this object, each equal to the other
    	// image's value; ids and times are ignored.
    	if( o instanceof Image)
    	{
    		Image image = (Image) o;
    		if( file_dna != null )
    		{
    			if( file_dna.equals(image.getFile_dna()))
    			{
    				if( url_160 != null )
        			{
        				if( url_160.equals(image.getUrl_160()))
        				{
        					return true;
        				}
        			}
    			}
    		}
    	}
    	return false;
    }
    
    @Override
    public int hashCode()
    {
    	// Uses the same two fields as equals, with null counted as 0: result = 31 * hash(file_dna)
    	// + hash(url_160), so equal images hash alike.
    	int result = file_dna == null ? 0 : file_dna.hashCode();
    	return 31 * result + (url_160 == null ? 0 : url_160.hashCode());
    }
    
	//从json格式数据读取的信息
	public void setJsonObject(JSONObject obj) {
		uid = JSONObjecthelper.getLong(obj, "user_id");
		imageId = JSONObjecthelper.getLong(obj, "pic_id");
		nav_cnt = JSONObjecthelper.getInt(obj, "nav_cnt");
		file_url = JSONObjecthelper.getString(obj, "file_url");
		file_dna = JSONObjecthelper.getString(obj, "file_dna");
		String photo_http_file_url = "";
		if(!TextHelper.isEmpty(file_url)){
			photo_http_file_url = file_url.substring(0, file_url.indexOf("/", 7));
		}
		// With an empty file_url the prefix is "", so imageId 42 gives "/thumb/42_160.jpg" and
		// "/thumb/42_480.jpg".
		url_160 = photo_http_file_url+"/thumb/"+imageId+"_160.jpg";
		url_480 = photo_http_file_url+"/thumb/"+imageId+"_480.jpg";
	}
	
	// 从json格式数据读取的信息 更新构造的时候需要填入uid
	public void setExistJsonObject(JSONObject obj, long uid) {
		// Same steps as setJsonObject, except uid comes from the caller instead of "user_id".
		this.uid = uid;
		imageId = JSONObjecthelper.getLong(obj, "pic_id");
		nav_cnt = JSONObjecthelper.getInt(obj, "nav_cnt");
        file_url = JSONObjecthelper.getString(obj, "file_url");
        file_dna = JSONObjecthelper.getString(obj, "file_dna");
        String photo_http_file_url = "";
        if (!TextHelper.isEmpty(file_url)) {
            photo_http_file_url = file_url.substring(0, file_url.indexOf("/", 7));
        }
        url_160 = photo_http_file_url + "/thumb/" + imageId + "_160.jpg";
        url_480 = photo_http_file_url + "/thumb/" + imageId + "_480.jpg";
	}
	
	public void setGroupAlbumJsonObject(JSONObject obj,String url_160,String url_480) {
		imageId = JSONObjecthelper.getLong(obj, "pic_id");
		create_time=JSONObjecthelper.getString(obj, "create_time");
		// Only a creation time is read, so update_time mirrors it.
		update_time = create_time;
		this.url_160 = url_160;
		// A null url_480 falls back to url_160, so the large-size field always holds a link when
		// url_160 does.
		if (url_480==null) {
		    this.url_480=url_160;
        } else {
            this.url_480 = url_480;
        }
		nav_cnt = JSONObjecthelper.getInt(obj, "nav_cnt");
		create_uid = JSONObjecthelper.getLong(obj, "creator_uid");
	}
	
	public String getUrl() {
		// Both branches return url_160, null included.
		if (null == url_160) {
			return url_160;
		} else {
			return url_160;
		}
	}
	
	public String getFileName() {
	    // The name is the MD5 of url_160 from ImageManager, so images with the same 160 URL get
	    // the same file name.
	    return ImageManager.getMd5(url_160);
	}
	
	public String getUrl_160() {
		return url_160;
	}

	public String getUrl_480() {
		return url_480;
	}

	public long getUid() {
		return uid;
	}

	public int getNav_cnt() {
		return nav_cnt;
	}

	public void setNav_cnt(int nav_cnt) {
		this.nav_cnt = nav_cnt;
	}

	public void setUrl_160(String url_160) {
		this.url_160 = url_160;
	}

	public void setUrl_480(String url_480) {
		this.url_480 = url_480;
	}

	public String getFile_dna() {
		return file_dna;
	}

	public void setFile_dna(String file_dna) {
		this.file_dna = file_dna;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	
	
	public void setCreateTime(String ct)
	{
		this.create_time = ct;
	}
	public void setUpdateTime(String ut)
	{
		this.update_time = ut;
	}
	public void setGid(long id)
	{
		this.gid = id;
	}

	public String getCreateTime() {
		return create_time;
	}

	public String getUpdateTime() {
		return update_time;
	}

	public long getGid() {
		return gid;
	}
	
	public long getCreateUid() {
        return create_uid;
    }
	
	public void setCreateUid(long id) {
	    this.create_uid = id;
	}

	@Override
	public String toString() {
		return "Image [uid=" + uid + ", url_160=" + url_160 + ", url_480="
				+ url_480 + ", nav_cnt=" + nav_cnt + ", imageId=" + imageId
				+ ", file_url=" + file_url + " file_dna=" + file_dna + "]";
	}
	
}
