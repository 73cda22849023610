/*
 * Keeps the Context given at construction in a private field.
 */
package com.dranevia.bd.util;

import android.content.Context;

public final class ContextHolder {
	
	public ContextHolder(Context appContext){
		this.context = appContext;
	}
	private Context context;
}
