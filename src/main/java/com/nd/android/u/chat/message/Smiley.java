/*
 * Value type that pairs an emoticon number with its drawable resource name; Smileyhelper creates
 * them numbered from 1 and looks each name up as a drawable.
 */
package com.nd.android.u.chat.message;

/**
 * 表情：编号及图片资源名；文本中写作 "&<img>编号<img>&"
 */
public class Smiley {

	/** 一条消息最多发送的字符数 */
	public static final int MAX_SEND_MSG_LENGTH = 500;
	/** 一个表情标记的最大长度 */
	public static final int MAX_SMILE_LENGTH = 15;
	/** 表情编号的最大长度 */
	public static final int MAX_SMILE_STR_LENGTH = 3;

	private int id;
	private String name;

	public Smiley(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
