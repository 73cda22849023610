/*
 * Builds a host that owns one default API object and one default backend object, and its TAG names
 * every line that Logger writes.
 */
package com.app.core;

import com.app.core.api.CoreApi;
import com.app.core.api.DefaultCoreApi;
import com.app.core.impl.CoreBackend;
import com.app.core.impl.DefaultCoreBackend;

public class CoreHost {
	public static final String TAG = CoreHost.class.getSimpleName();

	private final CoreApi api;
	private final CoreBackend backend;

	protected CoreHost() {
		super();

		api = new DefaultCoreApi();

		backend = new DefaultCoreBackend();
	}
}
