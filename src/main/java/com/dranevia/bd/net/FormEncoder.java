/*
 * Turns a map of string keys and values into a URL-encoded form entity, with one name-value pair
 * per entry in the map's iteration order.
 */
package com.dranevia.bd.net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FormEncoder {

	/**
	 * 创建表单提交的实体
	 * @param paramsMap 要提交的参数
	 * @param charset 提交的值编码，如有为null，默认UTF-8
	 */
	 public static UrlEncodedFormEntity buildEntity(Map paramsMap,
			 String charset) {
	  if (charset == null) {
	   charset = "UTF-8";
	  }
	  List<NameValuePair> paras = new ArrayList<NameValuePair>();
	  // A null map yields an entity with no pairs.
	  if (paramsMap != null) {
	   Set<String> keys = paramsMap.keySet();
	   for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
	    String key = iterator.next();
	    // Every value must be a String or null, since any other type throws ClassCastException
	    // here.
	    String value = (String) paramsMap.get(key);
	    BasicNameValuePair para = new BasicNameValuePair(key, value);
	    paras.add(para);
	   }
	  }
	  UrlEncodedFormEntity entity = null;
	  try {
	   entity = new UrlEncodedFormEntity(paras, charset);
	  } catch (UnsupportedEncodingException e1) {
	   // If the charset name is unsupported, the stack trace is printed and the method returns
	   // null.
	   e1.printStackTrace();
	  }
	  return entity;
	 }
}
