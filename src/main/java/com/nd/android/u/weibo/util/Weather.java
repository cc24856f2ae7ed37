/*
 * Fetches a city's current weather, today's forecast and sunrise and sunset from a weather
 * service. It keeps the latest result in a static field and, as raw JSON, in SharedPreferences,
 * and maps the service's image code to drawable resources. syncGetWeather is the entry point: it
 * checks memory first, then the stored JSON, then the network when nothing is held or the held
 * data's server timestamp is more than two hours old. parser builds each instance from JSON, and
 * the resource getters combine the mapped weather category with a day or night test against
 * sunrise and sunset.
 */
package com.nd.android.u.weibo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.android.u.oap.sass.R;
import com.nd.weibo.buss.http.HttpToolkit;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
	
	/** 城市代码 */
	public static final String FUZHOU_CITY_CODE = "101230101";
	
	/* 天气代码-晴 */
	private static final int SUNNY = 1;
	/* 天气代码-云 */
	private static final int CLOUDY = 2;
	/* 天气代码-雨 */
	private static final int RAINY = 3;
	/* 天气代码-雪 */
	private static final int SNOW = 4;
	/* 天气代码-雾 */
	private static final int DUST = 5; // 霾
	/* 天气代码-不可用 */
	private static final int NA = 0;
	
	/**
	 * 用户查询天气的间隔时间
	 */
	private static final long INTERVAL = 7200L; // 两小时
	
	/**
	 * Preferences file that holds the last raw response under the key last_weather.
	 */
	private static final String PREFS_NAME = "weather_info";
	
	/** 最后一次天气信息 */
	private static Weather sWeather;
	
	/* 天气对应代码 */
	private static final HashMap<Integer, Integer> IMAGE_ID_WEATHER = 
		new HashMap<Integer, Integer>() {
		private static final long serialVersionUID = 1L;

		{
			// Keys 0 to 36 are the nowimg codes read by parser; any other code has no entry and
			// becomes NA in getWeatherCode.
			put(0, SUNNY);
			put(1, CLOUDY);
			put(2, CLOUDY);
			put(3, RAINY);
			put(4, RAINY);
			put(5, RAINY);
			put(6, RAINY);
			put(7, RAINY);
			put(8, RAINY);
			put(9, RAINY);
			put(10, RAINY);
			put(11, RAINY);
			put(12, RAINY);
			put(13, SNOW);
			put(14, SNOW);
			put(15, SNOW);
			put(16, SNOW);
			put(17, SNOW);
			put(18, DUST);
			put(19, RAINY);
			put(20, DUST);
			put(21, RAINY);
			put(22, RAINY);
			put(23, RAINY);
			put(24, RAINY);
			put(25, RAINY);
			put(26, SNOW);
			put(27, SNOW);
			put(28, SNOW);
			put(29, SNOW);
			put(30, SNOW);
			put(31, SNOW);
			put(32, DUST);
			put(33, DUST);
			put(34, DUST);
			put(35, DUST);
			put(36, DUST);
		}
	};
	
	/** 城市代码 */
	private String cityCode;
	
	/** 当前天气现象 */
	private String nowWeather;

	/** 当前气温 */
	private String nowTemp;

	/** 预报天气现象 */
	private String forecastWeather;

	/** 预报气温 */
	private String forecastTemp;

	/** 当前服务器时间 */
	private String nowTime;

	/** 日出时间 */
	private String sunrise;

	/** 日落时间 */
	private String sunset;

	/** 当前天气图片ID */
	private int nowImgId;

	/**
	 * Raw JSON this instance was parsed from, kept so syncGetWeather can store it unchanged.
	 */
	private String sourceContent;
	
	/** 根据天气ID获取天气封面资源ID */
	public int getCoverResourceId() {
		// NA and unlisted codes keep this default; sunny, cloudy and rainy switch to
		// night_sunny_cover when isDay is false.
		int weatherResId = R.drawable.day_sunny_cover; // 默认

		switch (getWeatherCode()) {
		case SUNNY:
		case CLOUDY:
			if (!isDay()) {
				weatherResId = R.drawable.night_sunny_cover;
			}
			break;
		case RAINY:
			if (!isDay()) {
				weatherResId = R.drawable.night_sunny_cover;
			}
			break;
		case SNOW:
			weatherResId = (isDay() ? R.drawable.day_snow_cover : R.drawable.night_snow_cover);
			break;
		case DUST:
			weatherResId = (isDay() ? R.drawable.day_dust_cover : R.drawable.night_dust_cover);
			break;
		}

		return weatherResId;
	}

	/** 根据天气ID获取天气资源ID */
	public int getWeatherResourceId() {
		// The switch always overwrites this value: cloudy ignores the time of day, and unknown
		// codes fall to weather_na.
		int weatherResId = R.drawable.weather_rain; // 默认
		switch (getWeatherCode()) {
		case SUNNY:
			weatherResId = (isDay() ? R.drawable.weather_sunny : R.drawable.weather_night);
			break;
		case CLOUDY:
			weatherResId = R.drawable.weather_cloudy;
			break;
		case RAINY:
			weatherResId = (isDay() ? R.drawable.weather_rain : R.drawable.weather_rain);
			break;
		case SNOW:
			weatherResId = (isDay() ? R.drawable.weather_snow : R.drawable.weather_snow);
			break;
		case DUST:
			weatherResId = (isDay() ? R.drawable.weather_dust : R.drawable.weather_dust_night);
			break;
		default:
			weatherResId = R.drawable.weather_na;
			break;
		}
		return weatherResId;
	}

	private int getWeatherCode() {
		// For example, nowimg 13 maps to SNOW, and nowimg 99 has no entry, so the result is NA
		// (0).
		return IMAGE_ID_WEATHER.containsKey(nowImgId) ? IMAGE_ID_WEATHER.get(nowImgId) : NA;
	}

	private boolean isDay() {
		long sunsetTime = 0, sunriseTime = 0;
		// Keeps only the date part of nowTime, which must contain a space as in "yyyy-MM-dd
		// HH:mm:ss", and appends the sunrise or sunset text, which must parse as HH:mm:ss.
		String date = nowTime.split(" ")[0];
		try {
			sunsetTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
					date + " " + sunset).getTime() / 1000L;
			sunriseTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
					date + " " + sunrise).getTime() / 1000L;
		} catch (ParseException e1) {
			// A parse failure leaves the unparsed bounds at 0; if sunset fails, sunrise is never
			// parsed, both stay 0, and the result is night.
			e1.printStackTrace();
		}
		long now = Calendar.getInstance().getTimeInMillis() / 1000L;

		// The bounds are exclusive, so the exact sunrise or sunset second counts as night.
		return now > sunriseTime && now < sunsetTime;
	}
	
	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getNowWeather() {
		return nowWeather;
	}

	public void setNowWeather(String nowWeather) {
		this.nowWeather = nowWeather;
	}

	public String getNowTemp() {
		return nowTemp;
	}

	public void setNowTemp(String nowTemp) {
		this.nowTemp = nowTemp;
	}

	public String getForecastWeather() {
		return forecastWeather;
	}

	public void setForecastWeather(String forecastWeather) {
		this.forecastWeather = forecastWeather;
	}

	public String getForecastTemp() {
		return forecastTemp;
	}

	public void setForecastTemp(String forecastTemp) {
		this.forecastTemp = forecastTemp;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public String getSunrise() {
		return sunrise;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public int getNowImgId() {
		return nowImgId;
	}

	public void setNowImgId(int nowImgId) {
		this.nowImgId = nowImgId;
	}
	
	/** 读取当前天气信息返回 Epoch Time */
	public long getEpochTime() {
		if (!TextUtils.isEmpty(nowTime)) {
			try {
				// nowTime is read in the device's default time zone, to the second.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowTime).getTime() / 1000L;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Empty or unparseable nowTime returns the current time, so that data never looks older
		// than INTERVAL.
		return Calendar.getInstance().getTimeInMillis() / 1000L;
	}
	
	/**
	 * 同步方式获取天气信息：<br>
	 * <b>通信操作，需要在线程中执行</b>
	 * @param context Context
	 * @param cityCode 城市代码{@link #FUZHOU_CITY_CODE}
	 * @return 天气信息
	 */
	public static Weather syncGetWeather(Context context, String cityCode) {
		// 当前时间，单位：秒
		long now = Calendar.getInstance().getTimeInMillis() / 1000L;

		try { 
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			// Stored JSON is parsed only when memory is empty, that is, on the first call in a
			// process or after sWeather became null.
			if (sWeather == null) { // 如果内存中没有 -> 读取本地
				String strWeather = prefs.getString("last_weather", null);
				sWeather = parser(strWeather);
			}
			
			// Age is measured from the server timestamp in the data, not from when it was fetched:
			// sysdate 10:00:00 checked at 12:00:01 is 7201 s old, which is over 7200, so the data
			// is fetched again.
			if (sWeather == null || now - sWeather.getEpochTime() > INTERVAL) { // 没有或已过期 -> 重新读取
				// A failed request makes getWeatherEx return null, which clears sWeather, so the
				// next call tries storage and the network again.
				sWeather = getWeatherEx(context, cityCode);
				
				// 本地记录
				if (sWeather != null && sWeather.sourceContent != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last_weather", sWeather.sourceContent);
					// commit writes synchronously, which matches the rule that this method runs
					// off the UI thread.
					editor.commit();
				}
			}
		} catch (ClientProtocolException e) {
			// The exceptions are only logged; the method then returns whatever sWeather held when
			// one was thrown, possibly null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sWeather; // 可能为空
	}
	
	private static Weather getWeatherEx(Context context, String cityCode) throws JSONException, 
		ClientProtocolException, IOException {
        final String url = "http://weather-api.example/getcityweather";
        final String key = "YOUR_WEATHER_API_KEY";
        final String option = "now,weather,sun";
        long now = Calendar.getInstance().getTimeInMillis();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));

		// MD5校验
		String source = cityCode + "|" + option + "|" + date + "|" + key;
		String md5Str = com.nd.android.u.cloud.helper.Utils.md5(source);
		// 构建参数
        JSONObject reqJson = new JSONObject();
        reqJson.put("citycode", cityCode);
        reqJson.put("option", option);
        reqJson.put("chkcode", md5Str);
		HttpToolkit http = new HttpToolkit(context, url);
		int retCode = http.DoPost(reqJson);
		// Any status other than HTTP_SUCCESS yields null rather than an exception.
		if (retCode != HttpToolkit.HTTP_SUCCESS) {
			return null;
		}

		return parser(http.getResponse());
	}
	
	private static Weather parser(String strResult) throws JSONException {
		
		Weather w;
		
		// Null or empty input yields null, which syncGetWeather treats as having no data.
		if(TextUtils.isEmpty(strResult)) {
			w = null;
		}else {
			w = new Weather();
			
			w.sourceContent = strResult;
			
			JSONObject jObj = new JSONObject(strResult);
			
			//读取当前天气
			JSONObject jNow = jObj.getJSONObject("now");
			w.setNowWeather(jNow.getString("nowweather"));
			w.setNowTemp(jNow.getString("temp"));
			w.setNowImgId(jNow.getInt("nowimg"));
			w.setNowTime(jNow.getString("sysdate"));
			
			//读取预报
			JSONObject jWeatherInfo = jObj.getJSONObject("weatherinfo");
			JSONArray jWeather = jWeatherInfo.getJSONArray("weather");
			// The forecast comes from index 1 of the weather array, so the array needs at least
			// two entries or getJSONObject throws JSONException.
			JSONObject jForecastToday = jWeather.getJSONObject(1);
			String forecastWeatherDay = jForecastToday.getString("dayweather");
			String forecastWeatherNight = jForecastToday.getString("nightweather");
			
			// When day and night texts are equal, the text appears once; otherwise the two are
			// joined with 转, giving day text, 转, then night text.
			if(forecastWeatherDay.equals(forecastWeatherNight)){
				w.setForecastWeather(forecastWeatherDay);
			}else{
				w.setForecastWeather(forecastWeatherDay + "转" + forecastWeatherNight);
			}
			
			String forecastHighTemp = jForecastToday.getString("hightemp");
			String forecastLowTemp = jForecastToday.getString("lowtemp");
			// For example, hightemp "20" and lowtemp "12" give "20/12℃".
			w.setForecastTemp(forecastHighTemp + "/" + forecastLowTemp + "℃");
			
			//读取日出日落
			JSONObject jSun = jObj.getJSONObject("sun");
			w.setSunrise(jSun.getString("sunrise"));
			w.setSunset(jSun.getString("sunset"));
		}
		
		return w;
	}
}
