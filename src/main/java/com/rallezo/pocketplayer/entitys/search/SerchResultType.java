/*
 * Names the two kinds of search result item by their string codes and maps a code back to its
 * constant.
 */
package com.rallezo.pocketplayer.entitys.search;

import android.text.TextUtils;

public enum SerchResultType {
	CHANNEL("channel"),RESOURCE("resource");
	public final static String RESULT_TYPE_KEY = "searchItemType";
	final String value;
	
	SerchResultType(String value){
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
	
	/**
	 * Returns null for a null or empty code, and for any code that matches neither constant
	 * exactly.
	 */
	public static SerchResultType parseResultType(String resultType) {
		if (!TextUtils.isEmpty(resultType)) {
			for (SerchResultType type : SerchResultType.values()) {
				if (resultType.equals(type.value)) {
					return type;
				}
			}
		}
		return null;
	}
}
