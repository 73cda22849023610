/*
 * Reads and writes typed values in the private "prefs" SharedPreferences file. Every value is
 * passed as a string, and a style constant chooses the stored type. getValue turns the stored
 * value back into text, using a default for missing keys, while putValue parses the text into the
 * chosen type and commits.
 */
package com.dranevia.bd.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
	
	public static final int INT_STYLE = 1;
	public static final int STRING_STYLE = 2;
	public static final int BOOLEAN_STYLE = 3;
	public static final int FLOAT_STYLE = 5;
	public static final int LONG_STYLE = 6;
	
	/**
	 * Reads as a boolean that defaults to true when the key is missing; writing works the same as
	 * BOOLEAN_STYLE.
	 */
	public static final int BOOLEAN_STYLE_TRUE=7;
	public static String getValue(Context context,String key,int style){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String value="";
		// By style, a missing key yields "0", "", "false", "0", "0.0" or "true", and an unknown
		// style returns "".
		switch(style){
			case INT_STYLE:
				value=settings.getInt(key, 0)+"";
				break;
			case STRING_STYLE:
				value=settings.getString(key, "");
				break;
			case BOOLEAN_STYLE:
				value=settings.getBoolean(key, false)+"";
				break;
			case LONG_STYLE:
				value=settings.getLong(key, 0)+"";
				break;
			case FLOAT_STYLE:
				value=settings.getFloat(key, 0f)+"";
				break;
			case BOOLEAN_STYLE_TRUE:
				value=settings.getBoolean(key, true)+"";
				break;
		}
		return value;
	}
	
	public static void putValue(Context context,String key,String value,int style){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		switch(style){
			case INT_STYLE:
				// Text that does not parse as the chosen number type throws NumberFormatException
				// before anything is committed.
				editor.putInt(key, Integer.parseInt(value));
				break;
			case STRING_STYLE:
				editor.putString(key, value);
				break;
			case BOOLEAN_STYLE:
				// Any text other than "true", ignoring case, stores false.
				editor.putBoolean(key, Boolean.parseBoolean(value));
				break;
			case LONG_STYLE:
				editor.putLong(key, Long.parseLong(value));
				break;
			case BOOLEAN_STYLE_TRUE:
				editor.putBoolean(key, Boolean.parseBoolean(value));
				break;
			case FLOAT_STYLE:
				editor.putFloat(key, Float.parseFloat(value));
				break;
		}
		// commit writes synchronously, and with an unknown style it commits an editor with no
		// changes.
		editor.commit();
	}
	public static final String PREFS_NAME = "prefs";
}
