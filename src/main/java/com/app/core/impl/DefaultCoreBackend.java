/*
 * Empty final CoreBackend implementation that CoreHost instantiates as its backend.
 */
package com.app.core.impl;

public final class DefaultCoreBackend implements CoreBackend {
}
