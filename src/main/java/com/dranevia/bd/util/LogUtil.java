/*
 * Writes content to the Android log at error level under the given tag.
 */
package com.dranevia.bd.util;

import android.util.Log;

public final class LogUtil {
	public static void logError(String tag, String content){
		Log.e(tag, content);
	}
}
