/*
 * Holds a byte array that subclasses read through data; a null input becomes the shared
 * one-element EMPTY array.
 */
package com.dranevia.bd.cardbag.ui.apdu;

import com.dranevia.bd.util.HexUtil;

public class BaseBytes{
	
	public final static byte[] EMPTY = new byte[1];
	
	protected byte[] data;
	
	protected BaseBytes(byte[] bytes){
		this.data = bytes == null ? EMPTY:bytes;
	}
	
	public int length(){
		return this.data.length;
	}
	
	public byte[] getData(){
		return this.data;
	}
	
	@Override
	public String toString(){
		return HexUtil.toHex(data);
	}
}
