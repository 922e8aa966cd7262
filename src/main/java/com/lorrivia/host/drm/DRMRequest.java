/*
 * Holds one DRM request and serializes it to JSON through toString. The request carries an ID, the
 * app's package name, its signing key hash, a library version, and a string map of extra details.
 * createNewRequest fills all of these from the running app and device, and BroadcastHelper sends
 * the resulting JSON text.
 */
package com.lorrivia.host.drm;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DRMRequest {
	public static final int DRM_REQUEST_VERFIY_APP = 1;
	public static final int DRM_REQUEST_SERVICE_AVAILABLE = 16;
	
	public static final int DRM_REQUEST_APP_EXIT = 512;
	
	private int        requestId        = 0;
	private String     packageName      = null;
	private String     signature        = null;
	private String     libraryVersionName = null;
	private int        libraryVersionCode = 0;
	private Map<String, String> requestMap = new HashMap<String, String>();

	/**
	 * The given map is stored as is, so later changes the caller makes to it appear in this
	 * request's JSON.
	 */
	public DRMRequest(int requestId, String packageName, String signature, String libraryVersionName, int libararyVersionCode, Map<String,String> requestMap) {
		this.requestId = requestId;
		this.packageName = packageName;
		this.signature = signature;
		this.libraryVersionName = libraryVersionName;
		this.libraryVersionCode = libararyVersionCode;
		this.requestMap  = requestMap;
	}
	
	public DRMRequest(int requestId, String packageName, String signature, String libraryVersionName, int libararyVersionCode) {
		this.requestId = requestId;
		this.packageName = packageName;
		this.signature = signature;
		this.libraryVersionName = libraryVersionName;
		this.libraryVersionCode = libararyVersionCode;
		this.requestMap  = new HashMap<String, String>();
	}

	/**
	 * Writes requestId, packageName, signature, libraryVersionName, libraryVersionCode and a
	 * nested requestMap object; org.json's put drops a key whose value is null, so null fields or
	 * map values are left out.
	 */
	private String toJSONString() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("requestId", this.requestId);
		obj.put("packageName", this.packageName);
		obj.put("signature", this.signature);
		obj.put("libraryVersionName", this.libraryVersionName);
		obj.put("libraryVersionCode", this.libraryVersionCode);

		Iterator<String> iterator = this.requestMap.keySet().iterator();
		JSONObject jsonMap = new JSONObject();
		while (iterator.hasNext()) {
			String key = iterator.next();
			jsonMap.put(key, this.requestMap.get(key));
		}
		obj.put("requestMap", jsonMap);
		return obj.toString();
	}

	public String getLibraryVersionName() {
		return libraryVersionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getRequestId() {
		return requestId;
	}

	public Map<String, String> getRequestMap() {
		return requestMap;
	}

	public String getSignature() {
		return signature;
	}
	
	@Override
	public String toString() {
		// On a JSON error the stack trace is printed and Object's default class-and-hash text is
		// returned instead of JSON.
		try {
			return this.toJSONString().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toString();
	}
	
	public static DRMRequest createNewRequest(int requestId, Context context) {
		String packageName = context.getPackageName();		
		String sha1 = PackageHelper.getSHAKey(context);
		// The library version is fixed here, separate from the app's own version name and code,
		// which go into the map.
		String currentVersionName = "0.0.0.7";
		int currentVersionCode = 7;

		String androidId = HardwareHelper.getDeviceId(context);
		String customerName = PackageHelper.getAppName(context);
		String xgenVersionName = PackageHelper.getVersionName(context);
		String xgenVersionCode = PackageHelper.getStringVersionCode(context);

		Map<String,String> requestMap = new HashMap<String, String>();
		// The package name is sent twice, at the top level and inside the map.
		requestMap.put("AndroidID", androidId);
		requestMap.put("AppName", customerName);
		requestMap.put("PackageName", packageName);
		requestMap.put("VersionName", xgenVersionName);
		requestMap.put("VersionCode", xgenVersionCode);		
		
		DRMRequest request = new DRMRequest(requestId, packageName, sha1, currentVersionName, currentVersionCode, requestMap);
		return request;
	}

}
