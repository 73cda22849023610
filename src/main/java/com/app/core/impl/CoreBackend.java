/*
 * Marker interface: it declares no methods, so it only names a type.
 */
package com.app.core.impl;

public interface CoreBackend {
}
