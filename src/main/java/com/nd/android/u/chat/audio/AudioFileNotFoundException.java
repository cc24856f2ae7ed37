/*
 * Unchecked, so callers are not forced to catch it when a voice file is missing or its duration
 * cannot be read.
 */
package com.nd.android.u.chat.audio;

/**
 * 语音消息的文件不存在或不能读出时长
 */
public class AudioFileNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

}
