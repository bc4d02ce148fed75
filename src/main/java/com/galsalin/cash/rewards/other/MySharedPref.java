/*
 * Reads and writes string values in one private preferences file. Every method reopens the file by
 * name, so the fields only hold the last handle used and carry no other state.
 */
package com.galsalin.cash.rewards.other;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPref {
	
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	public void saveData(Context context, String key, String data){
		prefs = context.getSharedPreferences("pg_rewards_pref", context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString(key, data);
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}
	
	public String getData(Context context, String key,String deVal){
		prefs = context.getSharedPreferences("pg_rewards_pref", context.MODE_PRIVATE);
		return prefs.getString(key, deVal);
	}
	
	public void DeleteData(Context context) {
		prefs = context.getSharedPreferences("pg_rewards_pref", context.MODE_PRIVATE);
		// Removes every key in this file, not just the login data.
		prefs.edit().clear().commit();
	}

	public void NullData(Context context,String key){
		prefs = context.getSharedPreferences("pg_rewards_pref", context.MODE_PRIVATE);
		editor = prefs.edit();
		// Storing null removes the key, so getData will then return the caller's default.
		editor.putString(key,null);
		editor.commit();
	}
}
