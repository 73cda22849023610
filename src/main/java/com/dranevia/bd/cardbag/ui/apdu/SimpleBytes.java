/*
 * Plain BaseBytes holder whose bytes are all payload, such as the tag UID.
 */
package com.dranevia.bd.cardbag.ui.apdu;

public final class SimpleBytes extends BaseBytes {
	
	public SimpleBytes (byte[] data){
		super(data);
	}
}
