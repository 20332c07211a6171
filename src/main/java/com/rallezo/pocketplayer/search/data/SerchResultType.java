/*
 * Maps the searchItemType string of a search result item to a constant by exact, case-sensitive
 * match on its value, returning null for a null, empty or unknown string such as "Channel".
 */
package com.rallezo.pocketplayer.search.data;

import android.text.TextUtils;

public enum SerchResultType {

    CHANNEL("channel"),RESOURCE("resource");;

    final String value;
    private SerchResultType(String value) {
        this.value = value;
    }
    public String getValue(){
        return value;
    }

    public static final String RESULT_TYPE_KEY = "searchItemType";

    public static SerchResultType parseResultType(String searchItemType) {
        if(!TextUtils.isEmpty(searchItemType)){
            for (SerchResultType resultType : SerchResultType.values()) {
                if (searchItemType.equals(resultType.value)) {
                    return resultType;
                }
            }
        }
        return null;
    }
}
