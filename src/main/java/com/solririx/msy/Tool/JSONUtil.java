/*
 * Wraps org.json getters so that a missing or wrongly typed value yields a fallback instead of a
 * checked JSONException, after printing the stack trace. The fallbacks are "" for strings, -1 for
 * ints and null for objects and arrays.
 */
package com.solririx.msy.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static String getString (JSONObject object ,String key){
        String data="";
        try {
            data =object.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static int getInt(JSONObject object ,String key){
        // Callers who must tell a stored -1 from an absent key need to check has(key) themselves.
        int data=-1;
        try {
            data =object.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject getJsonObject(JSONArray jsonArray,int index){
        JSONObject object=null;
        try {
            // An index out of range also ends up as null, because JSONArray reports it as a
            // JSONException.
            object=jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONArray getJsonArray(JSONObject object ,String key){
        JSONArray array=null;
        try {
            array=object.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
}
