/*
 * Static helpers read and write values in Android SharedPreferences files opened in private mode.
 * One family opens the named file from a Context on each call. The other works on a
 * SharedPreferences or Editor the caller already holds, such as one returned by
 * getSharedPreferences or getEditor. Every helper that writes commits straight away, so the change
 * is persisted before it returns. Loaders return a fallback when the key is absent.
 */
package com.nd.android.u.cloud.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ConfigHelper {
    public static final String GuideBefore = "guidebefore";
    public static final String ReadTestDetail = "ReadTestDetail";
    public static SharedPreferences getSharedPreferences(Context ctx,String PREF_NAME){
		SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return mSettings;
	}
    /**
     * Puts made on the returned editor are not stored until the caller commits them, for example
     * through commit below.
     */
    public static SharedPreferences.Editor getEditor(Context ctx,String PREF_NAME) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Editor edit = mSettings.edit();
        return edit;
    }
    /**
     * Each call opens the file and commits one string, so several values written this way cost one
     * commit each.
     */
    public static void saveKey(Context ctx,String PREF_NAME ,String key , String value){
        SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        Editor mEditor = mSettings.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }
    public static void saveBooleanKey(Context ctx,String PREF_NAME ,String key ,boolean value){
        SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        Editor mEditor = mSettings.edit();
        mEditor.putBoolean(key,value);
        mEditor.commit();
    }
    /**
     * A missing key returns an empty string, so callers cannot tell an absent key from a stored
     * empty value.
     */
    public static String loadKey(Context ctx,String PREF_NAME ,String key ) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return mSettings.getString(key, "");
    }
    /**
     * A missing key reads as false; the Editor-based overload below lets the caller choose the
     * default.
     */
    public static boolean loadBooleanKey(Context ctx,String PREF_NAME ,String key) {
        SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return mSettings.getBoolean(key, false);
    }
    public static void removeKey(Context ctx,String PREF_NAME ,String key){
        SharedPreferences mSettings = ctx.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        Editor mEditor = mSettings.edit();
        mEditor.remove(key);
        mEditor.commit();
    }
	/**
	 * Returns the result of commit, which is false when the write could not be persisted.
	 */
	public static boolean commit(Editor mEditor){
        return mEditor.commit();
    }
	  public static String loadKey(String key ,SharedPreferences mSettings)
	    {
	        return  mSettings.getString(key, "");
	    }
	     /**
	      * Committing right after the put also commits any other changes still pending on the same
	      * editor.
	      */
	     public static void saveKey(String key , String value,Editor mEditor)
      {
	    	 mEditor.putString(key, value);
          mEditor.commit();
      }
     public static void removeKey(String key,Editor mEditor){
	    	 mEditor.remove(key);
         mEditor.commit();
     }
     /**
      * Removes every key in the file behind this editor, not only keys written through this class.
      */
     public static void clearkeys(Editor mEditor){
    	 mEditor.clear();
    	 mEditor.commit();
     }
	     public static boolean loadBooleanKey(String key ,boolean defValue, SharedPreferences mSettings)
	    {
	        return mSettings.getBoolean(key, defValue);
	    }
	     public static void saveBooleanKey(String key ,boolean value,Editor mEditor)
    	{
	    	 mEditor.putBoolean(key, value);
            mEditor.commit();
    	}
	     /**
	      * A key stored with another type, such as a string, makes getInt throw ClassCastException
	      * instead of returning defValue.
	      */
	     public static int loadIntKey(String key ,int defValue, SharedPreferences mSettings)
	     {
	         return mSettings.getInt(key, defValue);
	     }
	     public static void saveIntKey(String key ,int value,Editor mEditor)
	     {
	    	 mEditor.putInt(key, value);
	    	 mEditor.commit();
	     }
	     public static long loadLongKey(String key ,long defValue, SharedPreferences mSettings)
	     {
	         return mSettings.getLong(key, defValue);
	     }
	     public static void saveLongKey(String key ,long value,Editor mEditor)
	     {
	    	 mEditor.putLong(key, value);
	    	 mEditor.commit();
	     }
	}
