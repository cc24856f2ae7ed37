/*
 * Describes one image or emoticon inside a message and its upload state. toString encodes it as
 * "*type:position:imgurl", so type 257, position 4 and imgurl "12" give "*257:4:12".
 */
package com.nd.android.u.chat.message;

import com.nd.android.u.chat.utils.TextHelper;

import java.io.Serializable;

/**
 * 消息中的图片或表情：type 256/258/259 为图片，257 为表情(imgurl 为表情编号)；
 * position 为其在文本中的位置。编码为 "*type:position:imgurl"
 */
public class ImageMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int position;
	private String imgurl;
	private long length;
	private boolean uploading;
	private boolean uploaderror;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	/**
	 * The length is stored as a long but returned through a plain int cast; getLengthStr formats
	 * the full long value through TextHelper.
	 */
	public int getLength() {
		return (int) length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public CharSequence getLengthStr() {
		return TextHelper.getFileLengthUnitKB(length);
	}

	public boolean isUpload() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public boolean isUploaderror() {
		return uploaderror;
	}

	public void setUploaderror(boolean uploaderror) {
		this.uploaderror = uploaderror;
	}

	@Override
	public String toString() {
		// A null imgurl is written as the text "null".
		return "*" + type + ":" + position + ":" + imgurl;
	}
}
