/*
 * Reads and drives ISO-DEP cards over NFC, using only static members. The class initializer builds
 * the filter and tech-list arrays. readTagData reads a card through its own IsoDep handle. The
 * other methods share the static reader: call initReader with the tag first, then connect,
 * transceive and finally close. buildHtmlMessage formats read results as HTML text.
 */
package com.dranevia.bd.cardbag.ui.payment;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.dranevia.bd.cardbag.nfc.RecordLoader;
import com.dranevia.bd.cardbag.ui.apdu.ApduResponse;
import com.dranevia.bd.cardbag.ui.apdu.IsoCardChannel;
import com.dranevia.bd.util.HexUtil;

/**
 * NFC 标签(IsoDep)读取辅助类
 */
public final class NfcTagHelper {
	public static IntentFilter[] intentFilters;
	public static String[][] techLists;
	/**
	 * This is shared static state. initReader must run before connect, transceive or
	 * close, otherwise reader is null.
	 */
	public static IsoCardChannel reader = null;
	static{
		try {
			// Built once when the class loads: a single ACTION_TECH_DISCOVERED filter matching any
			// MIME type, and a tech list that asks only for IsoDep.
			techLists = new String[][] {new String[] { IsoDep.class.getName() }};
			
			intentFilters = new IntentFilter[1];
			intentFilters[0] = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从标签中读取卡数据
	 * @param parcelable 标签对象
	 * @param resources
	 * @return 读取结果, 标签不支持 IsoDep 时为 null
	 */
	public static String readTagData(Parcelable parcelable, final Resources resources) {
		String data = null;
		// IsoDep.get returns null for a tag that lacks ISO-DEP. readTagData then returns null
		// without reading.
		IsoDep nfc = IsoDep.get((Tag)parcelable);
		if(nfc != null) {
			data = RecordLoader.readCard(nfc, resources);
		}
		
		return data;
	}
	
	/**
	 * 依次发送各条 apdu 指令, 返回最后一条的结果
	 */
	public static ApduResponse transceive(final Resources resources, String[] apdus){
		// The commands are sent in array order, and only the last response is kept. An empty array
		// returns null.
		ApduResponse res=null;
		for(int i=0;i<apdus.length;i++)
		{
			byte[] apdu=HexUtil.fromHex(apdus[i]);
			res=RecordLoader.transceive(reader, resources, apdu);
		}
		return res;
	}
	
	public static String buildHtmlMessage(String title, String content, String content2, String content3) {
		// For example, title "T", content "A" and the others null give "<br/><b>T</b><br/><img
		// src=\"spliter\"/><br/>A<br/><br/>". A null title returns null even when content is
		// present.
		if(title == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<br/><b>").append(title).append("</b>");
		if(content != null) {
			sb.append("<br/><img src=\"spliter\"/><br/>").append(content);
		}
		if(content2 != null) {
			sb.append("<br/><img src=\"spliter\"/><br/>").append(content2);
		}
		if(content3 != null) {
			sb.append("<br/><img src=\"spliter\"/><br/>").append(content3);
		}
		sb.append("<br/><br/>");
		
		return sb.toString();
	}

	public static void connect() {
		reader.connect();
	}

	public static void initReader(Parcelable parcelable) {
		IsoDep nfc = IsoDep.get((Tag)parcelable);
		// Each call replaces the shared reader, so it should come before connect for the new tag.
		reader = new IsoCardChannel(nfc);
	}
	public static void close(){
		reader.close();
	}
}
