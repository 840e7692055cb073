/*
 * Wraps one private SharedPreferences file with type-dispatching put and get. Every change is
 * written synchronously through a single editor created with the helper.
 */
package com.galdarex.fishes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsHelper {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PrefsHelper(Context context, String fileKey) {
		prefs = context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public void remove(String key){
		editor.remove(key);
		editor.commit();
	}
	
	public Boolean contains(String key){
		return prefs.contains(key);
	}
	
	public void put(String key, Object value) {

		// The runtime type picks the setter, and any other type is stored as its toString text. A
		// null value fails every instanceof test and throws NullPointerException at toString.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}

		// commit writes synchronously and its boolean result is ignored.
		editor.commit();
	}
	
	public void clear(){
		editor.clear();
		editor.commit();
	}

	public Object get(String key, Object defValue) {

		// The default's type picks the getter, so other types come back as the stored string or
		// null; for example put("n", 2.5d) stores "2.5" and get("n", 0.0d) returns "2.5".
		if (defValue instanceof String) {
			return prefs.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return prefs.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return prefs.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return prefs.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return prefs.getLong(key, (Long) defValue);
		} else {
			return prefs.getString(key, null);
		}

	}

	public Map<String, ?> getAll(){
		return prefs.getAll();
	}
	
}
