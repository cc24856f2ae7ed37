/*
 * Singleton that builds Smiley entries numbered 1 to NAMES.length and resolves their drawables by
 * name at run time through getIdentifier. getSpannableString has two paths. Text with an anchor
 * href goes through Html.fromHtml, with each marker rewritten as an img tag whose source is the
 * number. Other text gets an ImageSpan over each marker. Both paths take the Context from the
 * static ChatConfiguration.mContext.
 */
package com.nd.android.u.chat.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import com.nd.android.u.chat.ChatConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：编号与图片的对应，以及把文本中的表情标记 "&<img>编号<img>&" 显示为图片
 */
public class Smileyhelper {

	public static final String HEAD = "&<img>";
	public static final String TAIL = "<img>&";
	/**
	 * Captures one to three digits: "&<img>12<img>&" yields "12", while "&<img>1234<img>&" does
	 * not match and stays as plain text.
	 */
	private static final Pattern SMILEY_PATTERN = Pattern.compile("&<img>(\\d{1," + Smiley.MAX_SMILE_STR_LENGTH + "})<img>&");
	private static final Pattern HTML_PATTERN = Pattern.compile("<a\\s+[^>]*href\\s*=", Pattern.CASE_INSENSITIVE);

	/** 表情图片名，编号从 1 起依次对应 */
	private static final String[] NAMES = { "aini", "aiq", "bb", "bq", "bu", "cd", "cj", "dao", "dg", "dx",
			"fad", "fan", "fw", "gy", "hd", "hsh", "ht", "jd", "jw", "kf", "kt", "lq", "lw", "mg", "oh", "pch",
			"pj", "pp", "qiang", "qt", "ruo", "sa", "shd", "shl", "tiao", "tsh", "ty", "ws", "xig", "xin", "xs",
			"xw", "yb", "yl", "youtj", "zhd", "zhq", "zoutj", "zq", "zt" };

	private static Smileyhelper instance;
	private List<Smiley> smileyList = new ArrayList<Smiley>();

	private Smileyhelper() {
		for (int i = 0; i < NAMES.length; i++) {
			smileyList.add(new Smiley(i + 1, "smiley_stand_" + NAMES[i]));
		}
	}

	public static synchronized Smileyhelper getInstance() {
		if (instance == null) {
			instance = new Smileyhelper();
		}
		return instance;
	}

	public List<Smiley> getSmileyList() {
		return smileyList;
	}

	/**
	 * 编号对应的图片资源，没有时为 0
	 */
	private int getResId(Context context, int id) {
		// Ids start at 1, so id 0 or an id past the list size gives 0, and that marker is left as
		// text.
		if (id < 1 || id > smileyList.size()) {
			return 0;
		}
		return context.getResources().getIdentifier(smileyList.get(id - 1).getName(), "drawable", context.getPackageName());
	}

	/**
	 * 编号对应的表情图片，没有时为 null
	 */
	private Drawable getSmileyDrawable(Context context, int id) {
		int resId = getResId(context, id);
		if (resId == 0) {
			return null;
		}
		Drawable d = context.getResources().getDrawable(resId);
		// Bounds are set to the intrinsic size because the spans and Html draw within the
		// drawable's bounds.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	public void setSmiley(Context context, ImageView image, String name) {
		image.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}

	/**
	 * 文本中的表情标记换成图片
	 */
	public CharSequence getSpannableString(String str) {
		if (str == null) {
			return "";
		}
		if (isHtml(str)) {
			// The $1 backreference turns "&<img>7<img>&" into <img src="7">, and the ImageGetter
			// parses "7" back to the id; an img source that is not a number gets no drawable.
			return Html.fromHtml(SMILEY_PATTERN.matcher(str).replaceAll("<img src=\"$1\">"), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					try {
						return getSmileyDrawable(ChatConfiguration.mContext, Integer.parseInt(source));
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}, null);
		}
		SpannableString ss = new SpannableString(str);
		setSmileySpans(ss);
		return ss;
	}

	/**
	 * 在输入框文本的 selection 处插入编号为 id 的表情(图片 imgResId)，返回带全部表情图片的文本
	 */
	public SpannableString getSpannableString(int id, int imgResId, int selection, Editable text) {
		String str = text.toString();
		// A selection outside the text appends at the end: text "ab", selection 5, id 3 gives
		// "ab&<img>3<img>&".
		if (selection < 0 || selection > str.length()) {
			selection = str.length();
		}
		SpannableString ss = new SpannableString(str.substring(0, selection) + HEAD + id + TAIL + str.substring(selection));
		// Spans are rebuilt over the whole text, not only the inserted marker, so every earlier
		// marker shows as an image as well.
		setSmileySpans(ss);
		return ss;
	}

	private void setSmileySpans(SpannableString ss) {
		Context context = ChatConfiguration.mContext;
		Matcher m = SMILEY_PATTERN.matcher(ss);
		while (m.find()) {
			// parseInt cannot fail here because the group is one to three digits; ids without a
			// drawable are skipped.
			Drawable d = getSmileyDrawable(context, Integer.parseInt(m.group(1)));
			if (d == null) {
				continue;
			}
			// The span covers the whole marker, so its characters are drawn as the single image.
			ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 含链接的文本
	 */
	public boolean isHtml(String str) {
		return str != null && HTML_PATTERN.matcher(str).find();
	}

	public CharSequence getHtml(String str) {
		return Html.fromHtml(str);
	}
}
