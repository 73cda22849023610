/*
 * Wraps a card reply whose last two bytes are the status word, and hands out the payload before
 * them only when that word is 0x9000. Null or one-byte replies become ERROR_SW, so two status
 * bytes are always there.
 */
package com.dranevia.bd.cardbag.ui.apdu;

import java.util.Arrays;

public final class ApduResponse extends BaseBytes{
	
	public static final byte[] EMPTY_DATA = new byte[0];
	
	public static final byte[] ERROR_SW = new byte[]{0x6f, 0x00};
	
	public ApduResponse(byte[] data){
		super(data == null || data.length < 2 ? ERROR_SW : data);
	}
	
	@Override
	public int length(){
		return data.length - 2;
	}
	
	public boolean matchesSw(short sw){
		return getStatusWord() == sw;
	}
	
	@Override
	public byte[] getData() {
		if(isSuccess()){
			return Arrays.copyOfRange(data, 0, length());
		}
		return EMPTY_DATA;
	}

	public short getStatusWord(){
		int length = data.length;
		// The low byte is masked so its sign does not spread into the high byte; for example, 0x90
		// 0x00 gives 0x9000.
		return (short) ((data[length-2] << 8) | (data[length - 1] & 0xff));
	}
	

	public boolean isSuccess(){
		return matchesSw((short)0x9000);
	}
}
