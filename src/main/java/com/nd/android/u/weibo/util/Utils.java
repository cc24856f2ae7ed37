/*
 * Static helpers for the weibo screens: SDK level checks, a StrictMode setup that only logs,
 * showing and hiding the soft keyboard, styling post text as a SpannableString, and relative time
 * labels. resolveAll runs three passes in order: smiley images, then @ mentions, then links. Each
 * pass adds spans onto one SpannableString built from the unchanged source text, so match
 * positions from every pattern line up with it. Mentions and links share a no-underline URLSpan,
 * and only links open a web view when clicked.
 */
package com.nd.android.u.weibo.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.oap.sass.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类.
 * 
 */
public class Utils {

	/**
	 * 表情
	 */
	private final static Pattern SMILEY_PATTERN = Pattern.compile("\\[[\\u4e00-\\u9fa5]+\\]");

	/**
	 * @
	 */
	private final static Pattern AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

	/**
	 * 网址
	 */
	private final static Pattern URL_PATTERN = Pattern
			.compile("((http|https|ftp|ftps):\\/\\/)?([a-zA-Z0-9-]+\\.){1,5}(com|cn|net|org|hk|tw)((\\/(\\w|-)+(\\.([a-zA-Z]+))?)+)?(\\/)?(\\??([\\.%:a-zA-Z0-9_-]+=[#\\.%:a-zA-Z0-9_-]+(&amp;|&)?)+)?");

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private Utils() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableStrictMode() {
		// On devices below Gingerbread nothing is set; from Gingerbread on, thread and VM policies
		// detect every kind of violation and only log it.
		if (Utils.hasGingerbread()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll()
					.penaltyLog();

			Utils.hasHoneycomb();
			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}

	/**
	 * @return true if the current device supports Froyo.
	 */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * @return true if the current device supports Gingerbread.
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * @return true if the current device supports Honeycomb.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true if the current device supports Honeycomb MR1.
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * @return true if the current device supports Jelly Bean.
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 收起输入法
	 * 
	 * @param context
	 * @param windowToken
	 */
	public static void collapseSoftInputMethod(final Context context, final IBinder windowToken) {
		// new Handler() binds to the calling thread's Looper, so the caller must be on a thread
		// that has one; the keyboard is hidden 100 ms later, not at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		}, 100);
	}

	/**
	 * 弹出输入法
	 * 
	 * @param context
	 * @param view
	 */
	public static void showSoftInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	
	/**
	 * 处理要发布的内容
	 * 
	 * @param context
	 *            context
	 * @param sourceContent
	 *            要发布的内容
	 * @return 解析后的SpannableString
	 */
	public static SpannableString resolveAll(Context context,String sourceContent) {
		// The same source text feeds all three matchers while the spans pile up on ss, so text
		// that matches two patterns gets both spans.
		SpannableString ss = new SpannableString(sourceContent);
		//解析表情
		ss = resolveSmiley(context, sourceContent, ss);
		//解析@xxx
		ss = resolveAt(sourceContent, ss);
		//解析链接
		return resolveUrl(sourceContent, ss);
	}

	/**
	 * Same as resolveAll but without the link pass, so web addresses stay plain text.
	 */
	public static SpannableString resolveWithoutUrl(Context context,String sourceContent) {
		SpannableString ss = new SpannableString(sourceContent);
		//解析表情
		ss = resolveSmiley(context, sourceContent, ss);
		//解析@xxx
		return resolveAt(sourceContent, ss);
	}

	/**
	 * 处理表情
	 * 
	 * @param context
	 *            context
	 * @param sourceContent
	 *            要发布的内容
	 * @return 解析后的SpannableString
	 */
	public static SpannableString resolveSmiley(Context context, String sourceContent) {
		SpannableString ss = new SpannableString(sourceContent);
		return resolveSmiley(context, sourceContent, ss);
	}

	/**
	 * 处理要发布的内容
	 * 
	 * @param sourceContent
	 *            要发布的内容
	 * @return 解析后的SpannableString
	 */
	public static SpannableString resolveAt(String sourceContent) {
		SpannableString ss = new SpannableString(sourceContent);
		return resolveAt(sourceContent, ss);
	}

	/**
	 * 处理网址
	 * 
	 * @param sourceContent
	 *            要发布的内容
	 * @return 解析后的SpannableString
	 */
	public static SpannableString resolveUrl(String sourceContent) {
		SpannableString ss = new SpannableString(sourceContent);
		return resolveUrl(sourceContent, ss);
	}

	/**
	 * 处理表情
	 * 
	 * @param context
	 *            context
	 * @param sourceContent
	 *            要发布的内容
	 * @param ss
	 * @return 解析后的SpannableString
	 */
	private static SpannableString resolveSmiley(Context context, String sourceContent,
			SpannableString ss) {
		// A null ss falls back to a new span string over the source; the public overloads always
		// pass one.
		if (ss == null) {
			ss = new SpannableString(sourceContent);
		}

		// A match is a run of CJK ideographs inside square brackets; bracketed text containing
		// Latin letters or digits never matches.
		Matcher m = SMILEY_PATTERN.matcher(sourceContent);

		while (m.find()) {
			String smileyMatch = m.group();

			// For each match the whole SMILEY_MAP is scanned by value; the first entry with equal
			// text supplies its key as a drawable resource id, and the scan stops. Bracketed text
			// with no entry stays plain.
			for (Iterator<Map.Entry<Integer, String>> iterator = SmileyMap.SMILEY_MAP.entrySet()
					.iterator(); iterator.hasNext();) {
				// 将Map.Entry的实例赋给entry
				Map.Entry<Integer, String> entry = iterator.next();

				if (smileyMatch.equals(entry.getValue())) {
					// A bitmap is decoded for every occurrence, so a post with the same smiley
					// five times decodes it five times.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), entry.getKey());
					ss.setSpan(new ImageSpan(context, bitmap), m.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}

		return ss;
	}

	/**
	 * 处理@
	 * 
	 * @param sourceContent
	 *            要发布的内容
	 * @param ss
	 * @return 解析后的SpannableString
	 */
	private static SpannableString resolveAt(String sourceContent, SpannableString ss) {
		if (ss == null) {
			ss = new SpannableString(sourceContent);
		}

		// A mention is @ followed by CJK ideographs, word characters or hyphens, so in "@abc-1 hi"
		// only "@abc-1" is marked; the space ends it.
		Matcher m = AT_PATTERN.matcher(sourceContent);

		while (m.find()) {
			String atNameMatch = m.group();
			
			// The mention text, @ included, becomes the span's URL; the span is not clickable, so
			// only its colour and underline change.
			ss.setSpan(new URLSpanNoUnderline(atNameMatch), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * 处理网址
	 * 
	 * @param sourceContent
	 *            要发布的内容
	 * @param ss
	 * @return 解析后的SpannableString
	 */
	private static SpannableString resolveUrl(String sourceContent, SpannableString ss) {
		if (ss == null) {
			ss = new SpannableString(sourceContent);
		}

		// The pattern needs one to five labels ending in a dot plus a suffix from com, cn, net,
		// org, hk or tw; scheme, path and query are optional.
		Matcher m = URL_PATTERN.matcher(sourceContent);

		while (m.find()) {
			String urlMatch = m.group();

			// Link spans are clickable and carry the matched text as their URL, which may have no
			// scheme.
			ss.setSpan(new URLSpanNoUnderline(urlMatch,true), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * 
	 * @param second
	 *            自1970 01.01以来的秒数
	 * 
	 * @return 形如 6分钟前、8:08、昨日 18:18、12-05 08:01、2010-12-15 16:18
	 */
	public static String format2HumanTime(long second) {
		// 将秒转化为毫秒
		long timeInMillis = second * 1000;
		//距现在的时间差，单位：毫秒
		long timeDiff = System.currentTimeMillis() - timeInMillis;
		
        // Times in the future are clamped to zero, so they show as one minute ago.
        if (timeDiff <= 0) {
        	timeDiff = 0;
        }
        
        String retTimeString = "";
        
        // Under an hour, the result is whole minutes rounded down, with 0 raised to 1: 30 s gives
        // 1 and 6 min 59 s gives 6, and the number is put in front of the minutes_before string.
        if(timeDiff < 1000 * 60 * 60){
        	
        	long minutes = timeDiff / (1000 * 60);
        	
        	if(minutes == 0) {
        		minutes = 1;
        	}
        	
        	retTimeString = minutes + OapApplication.getContext().getResources().getString(R.string.minutes_before);
        }else{
        	Calendar cNow = Calendar.getInstance();
            Calendar cMsg = Calendar.getInstance();
            cMsg.setTimeInMillis(timeInMillis);
        	
            String datePattern =null ;
            // Both calendars use the device's default time zone.
            int yearDiffer = cNow.get(Calendar.YEAR) - 
                    cMsg.get(Calendar.YEAR);
            // Any earlier calendar year gets the full date, even for a message sent a few hours
            // before midnight on the year's last day.
            if(yearDiffer > 0){
            	datePattern = "yyyy-MM-dd HH:mm";
            }else{
            	// Within the same year, the day-of-year gap picks the pattern: 0 uses the today_hm
            	// resource, 1 uses yesterday_hm, and 2 or more uses MM-dd HH:mm.
            	int dateDiffer = cNow.get(Calendar.DAY_OF_YEAR) - 
                        cMsg.get(Calendar.DAY_OF_YEAR);
                
                if (dateDiffer == 0) {
                	datePattern = OapApplication.getContext().getResources().getString(R.string.today_hm);
                } else if (dateDiffer == 1) {
                	datePattern = OapApplication.getContext().getResources().getString(R.string.yesterday_hm);
                }else{
                	datePattern = "MM-dd HH:mm";
                }
            }
            FastDateFormat df = FastDateFormat.getInstance(datePattern,null,null);
            retTimeString = df.format(timeInMillis);
        }
		return retTimeString;
	}
	
	/**
	 * Draws mentions and links with no underline in a fixed colour; only spans built with
	 * isClickable true respond to clicks.
	 */
	private static class URLSpanNoUnderline extends URLSpan {

		private boolean mIsClickable = false;
		
		public URLSpanNoUnderline(String url) {
			this(url, false);
		}
		
		public URLSpanNoUnderline(String url, boolean isClickable) {
			super(url);

			mIsClickable = isClickable;
		}

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link colour and underline first, so the two calls after it override
            // both.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            int textColor = 0xFF6E99B6;
            ds.setColor(textColor);
        }

		@Override
		public void onClick(View widget) {
			
			// Spans that are not clickable ignore the click.
			if(mIsClickable){
				
				Context context = widget.getContext();
				// getURL returns the matched text, which is passed to WebViewActivity with the
				// return and title extras set to false and started from the widget's context.
				Intent intent = new Intent(context,WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, getURL());
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
				context.startActivity(intent);
			}
		}
	}
}
