/*
 * Holds a city's weather summary and converts its four text fields to and from a flat JSON object.
 * The JSON keys match the field names, including the spelling "tempertature".
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

    private String cityCode = "";
    private String cityName = "";
    private String weather = "";
    private String tempertature = "";
    
    /**
     * toJsonString never writes the two drawable ids and parseJsonString never reads them, so they
     * exist only in memory.
     */
    private int morningDrawableId;
    private int eveningDrawableId;
    
    public WeatherInfo(){
        
    }
    
    public String getCityCode() {
        return cityCode;
    }
    
    public String getCityName() {
        return cityName;
    }
 
    public String getWeather() {
        return weather;
    }
    
    public String getTempertature() {
        return tempertature;
    }
    
    public int getMorningDrawableId() {
        return morningDrawableId;
    }
    
    public int getEveningDrawableId() {
        return eveningDrawableId;
    }
    
    public void setCityCode(String cityCode) {
         this.cityCode = cityCode;
    }
    
    public void setCityName(String cityName) {
         this.cityName = cityName;
    }
    
    public void setWeather(String weather) {
        this.weather = weather;
   }
    
    public void setTempertature(String tempertature) {
        this.tempertature = tempertature;
    }
    
    public void setMorningDrawableId(int morningDrawableId) {
        this.morningDrawableId = morningDrawableId;
    }
    
    public void setEveningDrawableId(int eveningDrawableId) {
        this.eveningDrawableId = eveningDrawableId;
    }
    
    /**
     * Unlike Tweet, does no "http:" swapping; returns null if a put throws JSONException.
     */
    public String toJsonString(){
        JSONObject obj = new JSONObject();
        try{
            obj.put("cityCode", cityCode);
            obj.put("cityName", cityName);
            obj.put("weather", weather);
            obj.put("tempertature", tempertature);
        }catch(JSONException e)
        {
            return null;
        }
        return obj.toString();
    }
    
    /**
     * Returns false when the text is not valid JSON or any of the four keys is missing. Fields
     * read before the failing key keep their new values, and the drawable ids are left unchanged.
     */
    public boolean parseJsonString(String jsonStr){
        try {
            JSONObject obj = new JSONObject(jsonStr);
            cityCode = obj.getString("cityCode");
            cityName = obj.getString("cityName");
            weather = obj.getString("weather");
            tempertature = obj.getString("tempertature");
            return true;
        }catch(JSONException e)
        {
            return false;
        } 
    }
}
