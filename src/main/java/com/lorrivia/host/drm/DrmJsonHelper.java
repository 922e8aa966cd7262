/*
 * Parses a JSON response string into an SDKResponse, reading each known key only when it is
 * present.
 */
package com.lorrivia.host.drm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DrmJsonHelper {

    /**
     * Missing keys keep their defaults: responseId -1, names null, libraryVersionCode 0, and an
     * empty map. Malformed JSON, or a present key of the wrong type such as a non-numeric
     * responseId, throws JSONException to the caller.
     */
    public static SDKResponse getSDKResponse(String jsonData) throws JSONException {
        int responseId = -1;
        String packageName = null;
        String libraryVersionName = null;
        int libraryVersionCode = 0;
        Map<String, String> responseMap = new HashMap<String, String>();
        JSONObject json = new JSONObject(jsonData);
        if (json.has("responseId")) {
            responseId = json.getInt("responseId");
        }
        if (json.has("packageName")) {
            packageName = json.getString("packageName");
        }
        if (json.has("libraryVersionName")) {
            libraryVersionName = json.getString("libraryVersionName");
        }
        if (json.has("libraryVersionCode")) {
            libraryVersionCode = json.getInt("libraryVersionCode");
        }
        if (json.has("responseMap")) {
            JSONObject jsonMap = json.getJSONObject("responseMap");
            Iterator<String> iterator = jsonMap.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each responseMap value is read with getString, so the map holds its values as
                // strings.
                responseMap.put(key, jsonMap.getString(key));
            }
        }

        SDKResponse obj = new SDKResponse(responseId, packageName, libraryVersionName, libraryVersionCode, responseMap);
        return obj;
    }
}
