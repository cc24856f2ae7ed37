/*
 * Robolectric tests that drive the birthday and native-place dialogs through their WheelView
 * children with synthetic touch drags and taps, then press the dialog buttons and check the values
 * passed to the after-dismiss listener. Each test builds a bare Activity, shows the dialog and
 * idles the main looper so the wheels are laid out before any row is measured. Wheel items are
 * zero-based: for the birthday, month item 4 is May and day item 30 is the 31st.
 */
package com.nd.android.u.cloud.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;
import com.nd.android.u.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlgSetBirthdayTest {

	/**
	 * Sends down, move and up events 50 ms apart at x 10; in these tests a drag up by one row
	 * height moves a wheel forward one item, and equal fromY and toY act as a tap.
	 */
	private static void drag(WheelView wheel, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** 生日对话框：滚轮定位到已有生日，把月份拖到 6 月时 31 日收为 30 日，点设置报出新日期 */
	@Test
	public void pickBirthdayWithWheels() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] picked = new int[3];
		// The dialog starts from the date string 1990-05-31.
		DlgSetBirthday dlg = new DlgSetBirthday(activity, "1990-05-31", android.R.style.Theme_Dialog);
		dlg.setOnAfterDismissListener((iYear, iMonth, iDay) -> {
			picked[0] = iYear;
			picked[1] = iMonth;
			picked[2] = iDay;
		});
		dlg.show();
		shadowOf(Looper.getMainLooper()).idle();

		WheelView year = (WheelView) dlg.findViewById(R.id.wheel_year);
		WheelView month = (WheelView) dlg.findViewById(R.id.wheel_month);
		WheelView day = (WheelView) dlg.findViewById(R.id.wheel_day);
		// Year item 90 is 1990, so the year wheel starts at 1900 and its item 149 is 2049.
		assertEquals(90, year.getCurrentItem());
		assertEquals(4, month.getCurrentItem());
		assertEquals(30, day.getCurrentItem());
		// 三行可见，中间一行为当前项
		assertEquals(3, month.getChildCount());
		assertEquals("05", ((TextView) month.getChildAt(1)).getText().toString());

		int row = month.getChildAt(0).getHeight();
		// Dragging up one row moves May to June; June has 30 days, so the day wheel drops from
		// item 30 to 29.
		drag(month, 2 * row, row);
		assertEquals(5, month.getCurrentItem());
		assertEquals("06", ((TextView) month.getChildAt(1)).getText().toString());
		assertEquals(29, day.getCurrentItem());
		// 年份不循环：拖过 2049 停在最后一年
		year.setCurrentItem(148);
		// From item 148 a drag up three rows would pass the end, but the year stops at item 149.
		drag(year, 3 * row, 0);
		assertEquals(149, year.getCurrentItem());
		// 月份循环：12 月之后是 1 月
		month.setCurrentItem(11);
		drag(month, 2 * row, row);
		assertEquals(0, month.getCurrentItem());
		// Five rows up from January lands on June; the year drag down 59 rows goes from 149 back
		// to 90, i.e. 1990.
		drag(month, 6 * row, row);
		drag(year, 0, 59 * row);
		assertEquals(90, year.getCurrentItem());

		dlg.findViewById(R.id.button_set).performClick();
		// Set reports the month one-based and the day as the day of the month: items 90, 5 and 29
		// become 1990, 6 and 30.
		assertEquals(1990, picked[0]);
		assertEquals(6, picked[1]);
		assertEquals(30, picked[2]);
		assertFalse(dlg.isShowing());
	}

	/** 拖到 3 月 31 日后点重置，滚轮和设置报出的日期都回到原来的 2 月 10 日 */
	@Test
	public void resetPutsBackTheDateThatSetReports() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] picked = new int[3];
		DlgSetBirthday dlg = new DlgSetBirthday(activity, "1990-02-10", android.R.style.Theme_Dialog);
		dlg.setOnAfterDismissListener((iYear, iMonth, iDay) -> {
			picked[0] = iYear;
			picked[1] = iMonth;
			picked[2] = iDay;
		});
		dlg.show();
		shadowOf(Looper.getMainLooper()).idle();

		WheelView month = (WheelView) dlg.findViewById(R.id.wheel_month);
		WheelView day = (WheelView) dlg.findViewById(R.id.wheel_day);
		int row = month.getChildAt(0).getHeight();
		// Month goes from February to March (item 2), then the day drag up 21 rows moves item 9 to
		// item 30, the 31st.
		drag(month, 2 * row, row);
		drag(day, 21 * row, 0);
		assertEquals(30, day.getCurrentItem());
		dlg.findViewById(R.id.button_reset).performClick();
		// Reset puts the wheels back on items 1 and 9, February 10, and Set then reports that
		// date.
		assertEquals(1, month.getCurrentItem());
		assertEquals(9, day.getCurrentItem());
		dlg.findViewById(R.id.button_set).performClick();
		assertEquals(1990, picked[0]);
		assertEquals(2, picked[1]);
		assertEquals(10, picked[2]);
	}

	/** 籍贯对话框：省、市两个滚轮并排，每行字看得全；点省份下两行移到该省，确定报出所点的省市 */
	@Test
	public void pickNativePlaceOnTwoWheelsSideBySide() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = new String[2];
		DlgSetNativePlace dlg = new DlgSetNativePlace(activity, R.style.Style_Self_Info_Dlg);
		dlg.setOnAfterDismissListener((province, city) -> {
			picked[0] = province;
			picked[1] = city;
		});
		dlg.show();
		shadowOf(Looper.getMainLooper()).idle();

		WheelView province = (WheelView) dlg.findViewById(R.id.wheel_province);
		WheelView city = (WheelView) dlg.findViewById(R.id.wheel_city);
		// Equal tops and a province wheel ending left of the city wheel mean the two sit side by
		// side.
		assertTrue(province.getTop() == city.getTop() && province.getRight() <= city.getLeft());
		for (WheelView wheel : new WheelView[] {province, city}) {
			for (int i = 0; i < wheel.getChildCount(); i++) {
				TextView row = (TextView) wheel.getChildAt(i);
				// Every visible row must have a height and be at least as wide as its full text.
				assertTrue(row.getHeight() > 0 && row.getPaint().measureText(row.getText().toString()) <= row.getWidth());
			}
		}
		// Row height is used to tap rows by position.
		int row = province.getChildAt(0).getHeight();
		drag(province, 4.5f * row, 4.5f * row); // a tap two rows below 福建
		assertEquals("广东", ((TextView) province.getChildAt(2)).getText().toString());
		// Taps a city row; its text is read back so the confirmed city can be compared with what
		// was shown.
		drag(city, 3.5f * row, 3.5f * row);
		String chosen = ((TextView) city.getChildAt(2)).getText().toString();
		dlg.findViewById(R.id.button_confirm).performClick();
		assertEquals("广东", picked[0]);
		assertEquals(chosen, picked[1]);
	}
}
