package com.lorrivia.host.drm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SDKResponse {
	public static final String LORRIVIA_SDK_RESPONSE_ACTION_FILTER = "com.lorrivia.xgen.drm.TRIGGER_RESPONSE";
	
	public static final int SDK_RESPONSE_SERVICE_AVAILABLE = 1;	
	public static final int SDK_RESPONSE_VERIFY_APP = 16;
	public static final int SDK_RESPONSE_PARSE_ERROR = 256;
	public static final int SDK_RESPONSE_UNKNOWN_REQUEST_ID = 4096;

	private String libraryVersionName;
	private int libraryVersionCode;
	
	private Map<String, String> responseMap;
	private int responseId;
	
	private String packageName;
	
	/**
	 * Some Basic SDK Responses.
	 *
	 */
	public enum LorriviaDRMResponseStatus{
		/**
		 * The given data couldn't be parsed.
		 */
		SERVICE_PARSER_ERROR,
				
		/**
		 * There is a connection error during the drmHelper process
		 */
		SERVICE_CONNECTION_ERROR,
		
		/**
		 * There is an exception error during the drmHelper process
		 */
		SERVICE_EXCEPTION_ERROR,
				
		/**
		 * The security token is not valid or has been tampered with
		 */
		SECURITY_THREAT,
		
		
		/**
		 * The request was not recognized
		 */
		SERVICE_UNKNOWN_REQUEST_ERROR,
		
		/**
         * The subscription has expired
         */
        SERVICE_SUBSCRIPTION_EXPIRED,
        
        /**
         * The session is no longer valid 
         */
        SERVICE_SESSION_NOT_VALID,
		
		
		/**
		 * The app is not validated current timeout.
		 */
		APP_NOT_VALID,
		
		/**
		 * The app has been validated within the timeout
		 */
		APP_IS_VALID;
	}
		
	public SDKResponse(int responseId, String packageName, String libraryVersionName, int libraryVersionCode){
		this.responseId = responseId;
		this.packageName = packageName;
		this.libraryVersionName = libraryVersionName;
		this.libraryVersionCode = libraryVersionCode;
		this.responseMap = new HashMap<String, String>();
	}
	
	public SDKResponse(int responseId, String packageName, String libraryVersionName, int libraryVersionCode, Map<String, String> responseMap){	
		this.responseId = responseId;
		this.packageName = packageName;
		this.libraryVersionName = libraryVersionName;
		this.libraryVersionCode = libraryVersionCode;
		this.responseMap = responseMap;
	}

	private String toJSONString() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("responseId", responseId);
		jsonObject.put("packageName", packageName);
		jsonObject.put("libraryVersionName", libraryVersionName);
		jsonObject.put("libraryVersionCode", libraryVersionCode);
		
		Iterator<String> iterator = responseMap.keySet().iterator();
		JSONObject responseMapJsonObject = new JSONObject();
		
		while(iterator.hasNext()){
			String responseMapKey = (String) iterator.next();
			String responseMapValue = responseMap.get(responseMapKey);
			
			responseMapJsonObject.put(responseMapKey, responseMapValue);
		}
		
		jsonObject.put("responseMap", responseMapJsonObject);
		
		return jsonObject.toString();
	}
	
	public int getLibraryVersionCode(){
		return libraryVersionCode;
	}	
	public String getLibraryVersionName(){
		return libraryVersionName;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public int getResponseId(){
		return responseId;
	}
	
	public Map<String, String> getResponseMap(){
		return responseMap;
	}
	
	@Override
	public String toString() {
		String returnString;
		
		try {
			returnString = toJSONString();
		} 
		
		catch (JSONException e) {
			Logger.printStackTrace(e);
			returnString = super.toString();
		}
		
		return returnString;
	}	
}
