/*
 * Clears Weather's static cache, fetches Fuzhou's weather once from WeatherServer, checks the
 * parsed fields, and checks that a second call returns the same object. It also checks that the
 * raw JSON was saved to the weather_info preferences under last_weather.
 */
package com.nd.android.u.weibo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.WeatherServer;

/** The weather of a city is fetched from the weather service once, then kept for two hours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherTest {

	@Test
	public void cityWeatherIsFetchedAndKept() throws Exception {
		WeatherServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// 程序刚启动：内存中还没有天气（本测试的应用也没有存过）
		ReflectionHelpers.setStaticField(Weather.class, "sWeather", null);

		Weather w = Weather.syncGetWeather(app, Weather.FUZHOU_CITY_CODE);
		assertEquals("多云", w.getNowWeather());
		assertEquals("22", w.getNowTemp());
		assertEquals("多云转小雨", w.getForecastWeather());
		assertEquals("25/18℃", w.getForecastTemp());
		assertEquals("17:41:00", w.getSunset());
		// assertSame proves the second call is served from memory and not parsed again.
		assertSame(w, Weather.syncGetWeather(app, Weather.FUZHOU_CITY_CODE));
		// Finding the response's sysdate key in the preference shows that the raw response text
		// was saved.
		assertTrue(app.getSharedPreferences("weather_info", 0).getString("last_weather", "").contains("\"sysdate\""));
	}
}
