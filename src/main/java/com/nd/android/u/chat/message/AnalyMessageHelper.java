/*
 * Encodes outgoing chat text and decodes incoming text messages in the format described above.
 * packMsg pulls smiley markers out of the input into type-257 entries that record where each sat
 * in the plain text. analyReceiveMessage reverses this, splitting a trailing font-format block and
 * image block off into the message's fields. mergeText puts the entries back at their positions,
 * either as markers for copying or as readable words for notification summaries. Only messages
 * whose type, or group message type, is 0 are parsed.
 */
package com.nd.android.u.chat.message;

import android.content.res.Resources;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.oap.sass.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息内容的编码与解析。发出的内容为：文本(不含表情) + "&<img>*类型:位置:地址...<img>&" + 字体格式；
 * 表情(类型 257)的地址为表情编号，位置为其在文本中的下标
 */
public class AnalyMessageHelper {

	private static final String IMG_HEAD = "&<img>";
	private static final String IMG_TAIL = "<img>&";
	/**
	 * Matches a smiley marker: head, one to MAX_SMILE_STR_LENGTH digits, then tail. A marker with
	 * more digits does not match and stays in the text.
	 */
	private static final Pattern SMILEY_PATTERN = Pattern.compile("&<img>(\\d{1," + Smiley.MAX_SMILE_STR_LENGTH + "})<img>&");
	/**
	 * U+FFFC, the object replacement character, which is stripped from merged text.
	 */
	private static final String OBJ = "\uFFFC";

	private static AnalyMessageHelper instance;

	public static synchronized AnalyMessageHelper getInstance() {
		if (instance == null) {
			instance = new AnalyMessageHelper();
		}
		return instance;
	}

	/**
	 * 不是 JSON 时返回 null
	 */
	public static JSONObject analyMessageByJSON(String data) {
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 输入框文本(含表情标记)编码为发送内容
	 */
	public String packMsg(String text) {
		StringBuilder plain = new StringBuilder();
		List<ImageMessage> list = null;
		Matcher m = SMILEY_PATTERN.matcher(text);
		int last = 0;
		while (m.find()) {
			plain.append(text, last, m.start());
			last = m.end();
			ImageMessage smiley = new ImageMessage();
			smiley.setType(257);
			// The position is the length of the plain text built so far, that is, an index into
			// the text with all markers removed. For example, "hi&<img>3<img>&yo" gives plain
			// "hiyo" and smiley "3" at position 2.
			smiley.setPosition(plain.length());
			smiley.setImgurl(m.group(1));
			// The list stays null when no smiley is found and is passed to ImsMessage that way.
			if (list == null) {
				list = new ArrayList<ImageMessage>();
			}
			list.add(smiley);
		}
		plain.append(text.substring(last));
		return new ImsMessage(plain.toString(), list, new FontFormat()).toString();
	}

	/**
	 * 把文本消息的内容解析为文本、图片/表情列表和字体格式
	 */
	public void analyReceiveMessage(ImsMessage msg) {
		String s = msg.getData();
		if (s == null || !isTextMsg(msg)) {
			return;
		}
		// The font block must come last. Its tag is searched from the end, the text must end with
		// END_TAG, and the tag must end no later than END_TAG begins, so an empty block still
		// qualifies. If FontFormat.parse returns null, the text is kept whole.
		int idx = s.lastIndexOf(FontFormat.TAG);
		if (idx != -1 && s.endsWith(FontFormat.END_TAG) && idx + FontFormat.TAG.length() <= s.length() - FontFormat.END_TAG.length()) {
			FontFormat fmt = FontFormat.parse(s.substring(idx + FontFormat.TAG.length(), s.length() - FontFormat.END_TAG.length()));
			if (fmt != null) {
				msg.setFmt(fmt);
				s = s.substring(0, idx);
			}
		}
		List<ImageMessage> list = null;
		// An empty image block, with head directly followed by tail, is dropped and leaves no
		// list.
		if (s.endsWith(IMG_HEAD + IMG_TAIL)) {
			s = s.substring(0, s.length() - (IMG_HEAD + IMG_TAIL).length());
		} else if (s.endsWith(IMG_TAIL) && (idx = s.lastIndexOf(IMG_HEAD + "*")) != -1
				&& idx + IMG_HEAD.length() < s.length() - IMG_TAIL.length()) {
			// The block runs from after head and "*" up to the tail. The condition only ensures
			// the "*" lies before the tail, so the block can be empty: "&<img>*<img>&" yields "",
			// which parses to null, and the marker then stays in the text.
			list = parseImages(s.substring(idx + IMG_HEAD.length() + 1, s.length() - IMG_TAIL.length()));
			if (list != null) {
				s = s.substring(0, idx);
			}
		}
		// These run even when no valid block was found, so the list is set to null in that case.
		msg.setText(s);
		msg.setImagemsgList(list);
	}

	private boolean isTextMsg(ImsMessage msg) {
		// Single chats check type and group chats check groupMsgType; 0 is the text type in both.
		return msg.getIsGroupMsg() == 0 ? msg.getType() == 0 : msg.getGroupMsgType() == 0;
	}

	/**
	 * "类型:位置:地址" 以 * 分隔；有不合法的项时返回 null
	 */
	private List<ImageMessage> parseImages(String block) {
		List<ImageMessage> list = new ArrayList<ImageMessage>();
		// For example, "1:3:a.jpg*257:0:12" gives two entries. The ':' split has limit 3, so an
		// address that itself contains colons stays whole in the third part.
		for (String item : block.split("\\*")) {
			String[] parts = item.split(":", 3);
			if (parts.length != 3) {
				return null;
			}
			ImageMessage img = new ImageMessage();
			try {
				img.setType(Integer.parseInt(parts[0]));
				img.setPosition(Integer.parseInt(parts[1]));
			} catch (NumberFormatException e) {
				return null;
			}
			img.setImgurl(parts[2]);
			list.add(img);
		}
		return list;
	}

	/**
	 * 文本中按位置放回表情：表情以 smiley 代替，图片以 pic 代替(为 null 时略去)
	 */
	private String mergeText(ImsMessage msg, boolean tagSmiley, String face, String pic) {
		String text = msg.getText();
		StringBuilder sb = new StringBuilder();
		int start = 0;
		List<ImageMessage> list = msg.getImagemsgList();
		if (list != null) {
			for (ImageMessage img : list) {
				// Positions are clamped into [start, text length], so an out-of-range or
				// out-of-order position cannot make append throw. For example, with text "abc",
				// positions 5 and then 1 both land at 3.
				int pos = Math.max(start, Math.min(img.getPosition(), text.length()));
				sb.append(text, start, pos);
				start = pos;
				if (img.getType() == 257) {
					sb.append(tagSmiley ? IMG_HEAD + img.getImgurl() + IMG_TAIL : face);
				} else if (pic != null) {
					sb.append(pic);
				}
			}
		}
		sb.append(text.substring(start));
		return sb.toString().replace(OBJ, "");
	}

	/**
	 * 复制消息时的文本：保留表情标记，去掉图片
	 */
	public String getCopyTextContent(ImsMessage msg) {
		// Parses first so the text and list are current before merging. Images are dropped and
		// smileys come back as markers: "hiyo" with smiley "3" at 2 gives "hi&<img>3<img>&yo".
		analyReceiveMessage(msg);
		return mergeText(msg, true, null, null);
	}

	/**
	 * 通知栏、最近联系人中显示的消息摘要
	 */
	public String getNotifyMsgContent(ImsMessage msg) {
		Resources res = ChatConfiguration.mContext.getResources();
		// Single chats switch on type and group chats on groupMsgType; system messages return
		// before any of this. The text case only merges the stored text and list, so
		// analyReceiveMessage must already have filled them.
		int type = msg.getIsGroupMsg() == 0 ? msg.getType() : msg.getGroupMsgType();
		if (msg.isSystemMsg()) {
			return msg.getSystemMsgContent();
		}
		switch (type) {
		case 0:
			return mergeText(msg, false, res.getString(R.string.face), res.getString(R.string.pic));
		case 20480:
			return res.getString(R.string.voice_info);
		case 20481:
			return res.getString(R.string.file_info) + (msg.getFileName() == null ? "" : msg.getFileName());
		// Type 100 shows the stored text; any other type falls through to the raw data.
		case 100:
			return msg.getText();
		default:
			return msg.getData();
		}
	}
}
