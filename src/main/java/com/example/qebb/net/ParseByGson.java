/*
 * Holds one lazily created shared instance and turns a JSON response string into a ReturnInfo with
 * Gson; getInfoByGson logs a failed parse and returns null, so callers must check for null before
 * use.
 */
package com.example.qebb.net;

import android.content.Context;
import android.util.Log;

import com.example.qebb.bean.ReturnInfo;
import com.google.gson.Gson;

public class ParseByGson {

    private static ParseByGson parseByGson = null;

    public static ParseByGson initParseByGson() {
        if (parseByGson == null) {
            parseByGson = new ParseByGson();
        }
        return parseByGson;
    }

    private ParseByGson() {
    }

    /**
     * 解析json获取结果，不能解析时返回null
     *
     * @param getResult
     * @return
     */
    public ReturnInfo getInfoByGson(final String getResult, Context context) {
        ReturnInfo returnInfo = null;
        Gson gson = new Gson();
        try {
            // Any exception from Gson leaves returnInfo null rather than propagating.
            returnInfo = gson.fromJson(getResult, ReturnInfo.class);
        } catch (Exception e) {
            Log.e("ParseByGson", "结果不能解析");
        }
        return returnInfo;
    }
}
