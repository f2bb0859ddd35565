/*
 * Reads and writes values in the app's default SharedPreferences. Reads of missing keys return an
 * empty string, and writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.gartatia.chain.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
	private String defaultValue = "";
	private SharedPreferences preferences = null;
	@SuppressWarnings("unused")
	private Context context = null;
	
	public PreferencesHelper(Context context){
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public String getString(String key){
		return preferences.getString(key, defaultValue);
	}
	
	public void putString(String key, String value){
		// A null key or string value throws NullPointerException before any edit is opened.
		checkKeyNotNull(key);
		checkValueNotNull(value);
		preferences.edit().putString(key, value).apply();
	}
	
	public void putBoolean(String key, boolean value){
		checkKeyNotNull(key);
		preferences.edit().putBoolean(key, value).apply();
	}
	
	public void checkKeyNotNull(String key){
		if(key == null)	throw new NullPointerException();
	}

	public void checkValueNotNull(String value){
		if(value == null) throw new NullPointerException();
	}
	
}
