/*
 * Sends APDU commands to an NFC IsoDep card and wraps the replies. Callers build the channel from
 * an IsoDep, call connect, then issue commands such as selectApplet or the read methods, and call
 * close at the end. Every command goes through transceive, which turns any exception into
 * ERROR_SW. The result is that an ApduResponse is always built and never sees a transport
 * exception.
 */
package com.dranevia.bd.cardbag.ui.apdu;

import android.nfc.tech.IsoDep;

import com.dranevia.bd.util.HexUtil;

import java.nio.ByteBuffer;

public final class IsoCardChannel {
	
	private final IsoDep isoDep;
	
	private SimpleBytes cardUid;

	public IsoCardChannel(IsoDep isoDep){
		this.isoDep = isoDep;
		// The UID is read from the tag when the object is built, so it is available before connect
		// is called.
		this.cardUid = new SimpleBytes(isoDep.getTag().getId());
	}
	
	public SimpleBytes getCardUid(){
		return cardUid;
	}
	
	public void connect(){
		try{
			// The check skips a second connect. Exceptions are printed and swallowed, so a failed
			// connect only shows up later as ERROR_SW replies.
			if(!isoDep.isConnected()){
				isoDep.connect();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void close(){
		try{
			if(isoDep.isConnected()){
				isoDep.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Any exception, including a lost tag, returns ERROR_SW, which ApduResponse reports as a
	 * non-success status word.
	 */
	public byte[] transceive(byte[] apdu) {
		try {
			return isoDep.transceive(apdu);
		} catch (Exception e) {
			// 传送失败，返回 ERROR_SW
			return ApduResponse.ERROR_SW;
		}
	}
	

	public ApduResponse selectApplet(byte... aid) {
		// Size is 4 header bytes + Lc + aid + Le, so aid.length + 6; a 7-byte AID gives a 13-byte
		// command.
		ByteBuffer buffer = ByteBuffer.allocate(aid.length + 6);
		buffer.put((byte) 0x00).put((byte) 0xA4).put((byte) 0x00).put((byte) 0x00);
		buffer.put((byte) aid.length).put(aid).put((byte) 0x00);
		byte[] selectIdBytes = transceive(buffer.array());
		return new ApduResponse(selectIdBytes);
	}

	public ApduResponse readBalance(boolean isUsePin) {
		int index = 0;
		byte[] command = new byte[5];
		command[index++] = (byte) 0x80;
		command[index++] = 0x5C;
		command[index++] = 0x00;
		// Only P2 varies with isUsePin, 0x02 versus 0x01; the last byte asks for 4 reply bytes.
		command[index++] = isUsePin ? (byte)0x02 : 0x01;
		command[index++] = 0x04;

		return new ApduResponse(transceive(command));
	}

	public ApduResponse readCardNumber() {
		int index = 0;
		byte[] command = new byte[5];
		command[index++] = 0x00;
		command[index++] = (byte) 0xB0;
		// Only three bytes are set here; the last two stay 0 from array initialisation.
		command[index++] = (byte) 0x95;

		return new ApduResponse(transceive(command));
	}

	public ApduResponse readCardDetail() {
		int index = 0;
		byte[] command = new byte[5];
		command[index++] = 0x00;
		command[index++] = (byte) 0xB0;
		command[index++] = (byte) 0x85;
		command[index++] = 0x00;
		command[index++] = 0x40;

		return new ApduResponse(transceive(command));
	}
	
	public ApduResponse readCardSummary() {
		int index = 0;
		byte[] command = new byte[5];
		command[index++] = 0x00;
		command[index++] = (byte) 0xB0;
		command[index++] = (byte) 0x85;
		return new ApduResponse(transceive(command));
	}
	
	public ApduResponse readCardInfo(){
		int index = 0;
		byte[] command = new byte[5];
		command[index++] = 0x00;
		command[index++] = (byte) 0xB0;
		command[index++] = (byte) 0x95;
		command[index++] = 0x00;
		command[index++] = 0x1E;
		return new ApduResponse(transceive(command));
	}
	
	public ApduResponse readData(int i){
		int index = 0;
		byte[] command = new byte[5];
		command[index++] = 0x00;
		command[index++] = (byte) 0xB0;
		command[index++] = (byte) 0x85;
		// The cast keeps only the low 8 bits of i, so 256 is sent as 0x00; the fifth byte stays 0.
		command[index++] = (byte) i;
		return new ApduResponse(transceive(command));
	}
	
	public String transceiveHex(String apdu){
		final byte[] bytes = transceive(HexUtil.fromHex(apdu));
		// transceive never returns null from its catch branch, so null here can only come from
		// IsoDep itself.
		return bytes != null ? HexUtil.toHex(bytes) : null;
	}
	
	public ApduResponse transceiveApdu(byte[] data){
		return new ApduResponse(transceive(data));
	}
}
