/*
 * Holds static helpers for input checks (email, mobile number, password), age from a birthday, MD5
 * hex digests, sizing a ListView to its full content, and two-button confirmation dialogs. The
 * regexes are compiled once and reused by every check.
 */
package com.nd.android.u.cloud.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nd.android.u.chat.utils.MD5Arithmetic;
import com.nd.android.u.oap.sass.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * The second digit must be 3 through 9, so "12012345678" is rejected.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean CheckIsEmail(String str) {
		// A null argument throws from matcher(), as in the other two checks.
		return EMAIL.matcher(str).matches();
	}

	/**
	 * 11 位、以 1 开头的手机号
	 */
	public static boolean CheckIsMobileNum(String str) {
		return MOBILE.matcher(str).matches();
	}

	/**
	 * 密码为 6 到 16 位字母或数字
	 */
	public static boolean CkeckPass(String str) {
		return PASSWORD.matcher(str).matches();
	}

	/**
	 * 由 yyyy-MM-dd 的生日算出周岁；生日为空或无法解析时返回 ""
	 */
	public static String getAgeByBirthday(String birthday) {
		if (birthday == null || birthday.length() == 0) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
		} catch (ParseException e) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// One year is taken off if this year's birthday has not come yet. For a person born in
		// year B, on the day before the birthday in year B+20 the result is 19, and on the
		// birthday it is 20.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// Birthdays in the future would give a negative age, so the result is clamped to 0.
		return String.valueOf(Math.max(age, 0));
	}

	/**
	 * 32 位小写十六进制 MD5
	 */
	public static String md5(String str) {
		return MD5Arithmetic.getMd5(str);
	}

	public static String getMD5OfBytes(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// The mask 0xff turns the signed byte into 0 to 255, and %02x pads it to two
				// digits, so the result is always 32 lowercase characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this exception is not expected in practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 放在 ScrollView 中的 ListView：把高度设为所有行高之和，使其显示全部行
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. Rows
			// whose height depends on the parent's width may measure differently than when laid
			// out.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers go only between rows. Three rows of 50px with a 1px divider give 150 + 2 = 152.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * The positive button uses the app's standard OK label.
	 */
	public static void showAlertDialog(Context context, String title, String message,
			ImageUtil.DoDialogListener listener) {
		showAlertDialog(context, title, message, context.getString(R.string.cloud_dlg_ok), listener);
	}

	/**
	 * 确认框：确定按钮文字为 positiveText，另有取消按钮
	 */
	public static void showAlertDialog(Context context, String title, String message, String positiveText,
			final ImageUtil.DoDialogListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listener must be non-null. A click calls it without any null check.
						listener.onPositiveClick(dialog, which);
					}
				}).setNegativeButton(R.string.cloud_dlg_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick(dialog, which);
					}
				}).show();
	}
}
