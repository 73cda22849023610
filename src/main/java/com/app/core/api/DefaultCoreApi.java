/*
 * Empty CoreApi implementation that CoreHost instantiates as its API object.
 */
package com.app.core.api;

public class DefaultCoreApi implements CoreApi {
}
