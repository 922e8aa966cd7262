package com.lorrivia.host.drm;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 
 * Lorrivia Digital Rights Management (DRM) is a license management system
 * that handles the enforcement of licensing policies to prevent
 * duplication or unauthorized usage.
 * 
 * 
 * LorriviaDrm class checks the license key and validates that your
 * app is being run according to that license.
 * 
 *
 */
public class LorriviaDrm {
	
	public static String TAG = LorriviaDrm.class.getSimpleName();
	
	private static final String LORRIVIA_PUBLIC_KEY = ""; //Your API Key
	/*
	 * Lorrivia Store Assets
	 */
	private static final String LORRIVIA_STORE_PACKAGE_NAME = "com.lorrivia.xgen";
	private static final String LORRIVIA_STORE_SIGNATURE = "+GAUU59Il6gfJk9BHOpF7u3ZhZQ=";
	
	private static boolean debug = false;
	private static Class<?> inspectorClass = null;
	
	private LorriviaDrm(){
		
	}
	
	/**
	 * Set the logCat level at the runtime. * 
	 * @param debug boolean true to enable the debug level, false to disable.
	 */
	public static void setDebugLog(boolean debug){
		LorriviaDrm.debug = debug;
		if(debug){//Turned on logs
			Logger.setDebugMode(Logger.DebugMode.ON);
		}else{
			Logger.setDebugMode(Logger.DebugMode.OFF);
		}
	}
	
	/**
	 * Get if the log is enabled or disables. [By default is disabled]
	 * @return true if the log is enabled, false if disabled.
	 */
	public static boolean isDebugLog(){
		return LorriviaDrm.debug;
	}	
	
	/***
	 * Log a debug message.
	 * @param message The debug message.
	 */
	public static void logDebug(String message){
		if(isDebugLog()){
			Log.d(TAG,message);
		}
	}
	
	/***
	 * Log a warning message.
	 * @param message The warning message.
	 */
	public static void logWarn(String message){
		if(isDebugLog())
			Log.w(TAG,message);
	}
	
	/***
	 * Log an error message.
	 * @param message The error message.
	 */
	public static void logError(String message){
		Log.e(TAG,message);
	}	
	
	/**
	 * Verifies if the DRM App is available for validating the application.
	 * @param context application Context.
	 */
	public static void validateService(Context context) 
			throws LorriviaStoreNotFoundException, 
				   LorriviaSecurityException,
				   LorriviaException
	{
		checkAssetsAvailable(context);
		checkStoreInstalled(context);
		checkStoreSignature(context);
		if(!hasDrmOnStore(context)){//Do internal work using the host DRM!
			logDebug(TAG+": validateService: Inernal route is enabled");
			LorriviaDrmInspector.isValidService(context);
		}else{//Use the DRM on the Store
			callMethodInvoker(
					getInspectorMethod(
							getLorriviaDrmInspectorClass(context), 
							"isValidService", 
							Context.class),context);
		}
	}	
	
	/**
	 * Verifies if the DRM App is available for validating the application.
	 * You can choose different alternative checks for content authentications.
	 * It is helpful in implementing widgets usually or cases where using the 
	 * validateActivity is not recommended.
	 * @param context Application context.
	 * @param appWidgetManager the {@link android.appwidget.AppWidgetManager} instance to use
	 * @param appWidgetIds The unique id who has been assigned to this application.
	 */
	public static void validateWidgetUpdate(Context context,AppWidgetManager appWidgetManager,int appWidgetIds) 
			throws LorriviaStoreNotFoundException, 
				   LorriviaSecurityException,
				   LorriviaException
	{
		checkAssetsAvailable(context);
		checkStoreInstalled(context);
		checkStoreSignature(context);
		if(!hasDrmOnStore(context)){//Do internal work using the host DRM!
			logDebug(TAG+": validateWidgetUpdate: Inernal route is enabled");
			LorriviaDrmInspector.isValidWidgetUpdate(context,appWidgetManager,appWidgetIds);
			
		}else{//Use the DRM on the Store
			callMethodInvoker(
					getInspectorMethod(
						getLorriviaDrmInspectorClass(context), 
						"isValidWidgetUpdate", 
						Context.class,
						AppWidgetManager.class,
						int.class),context,appWidgetManager,appWidgetIds);
		}
	}	
	
	/**
	 * Verifies if the DRM App is available for validating the application.
	 * You can choose different alternative checks for content authentications.
	 * It is helpful in implementing widgets usually or cases where using the 
	 * validateActivity is not recommended.
	 * @param context Application context.
	 * @param appWidgetManager the {@link android.appwidget.AppWidgetManager} instance to use
	 * @param appWidgetIds The publisher's widget hosting unique identifiers.
	 */
	public static void validateWidgetUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds) 
			throws LorriviaStoreNotFoundException, 
				   LorriviaSecurityException,
				   LorriviaException
	{
		checkAssetsAvailable(context);
		checkStoreInstalled(context);
		checkStoreSignature(context);
		if(!hasDrmOnStore(context)){//Do internal work using the host DRM!
			logDebug(TAG+": validateWidgetUpdate: Inernal route is enabled");
			LorriviaDrmInspector.isValidWidgetUpdate(context,appWidgetManager,appWidgetIds);
			
		}else{//Use the DRM on the Store
			callMethodInvoker(
					getInspectorMethod(
						getLorriviaDrmInspectorClass(context), 
						"isValidWidgetUpdate", 
						Context.class,
						AppWidgetManager.class,
						int[].class),context,appWidgetManager,appWidgetIds);
		}
	}	
	
	/**
	 * Verifies if the DRM App is available for validating the application.
	 * This method will call the route for DRM/Licensing validations
	 * @param activity Application running Activity.
	 */
	public static void validateActivity(Activity activity) 
			throws LorriviaStoreNotFoundException, 
				   LorriviaSecurityException,
				   LorriviaException
	{
		checkAssetsAvailable(activity);
		checkStoreInstalled(activity);
		checkStoreSignature(activity);
		if(!hasDrmOnStore(activity)){//Do internal work using the host DRM!
			logDebug(TAG+": validateActivity: Inernal route is enabled");
			LorriviaDrmInspector.isValidActivity(activity);
			
		}else{//Use the DRM on the Store
			callMethodInvoker(
					getInspectorMethod(
						getLorriviaDrmInspectorClass(activity), 
						"isValidActivity", 
						Activity.class),activity);
		}
	}
	
	/**
	 * Verifies if the DRM App is available for validating the application:
	 * This has to be called from every context in which you want to use the DRM.
	 * This method will call the route for DRM/Licensing validations
	 * @param context Application Context.
	 */
	protected static void validateContext(Context context) throws LorriviaStoreNotFoundException, LorriviaSecurityException, LorriviaException{
		checkAssetsAvailable(context);
		checkStoreInstalled(context);
		checkStoreSignature(context);
		if(!hasDrmOnStore(context)){//Do internal work using the host DRM!
			logDebug(TAG+": validateContext: Inernal route is enabled");
			LorriviaDrmInspector.isValidContext(context);
			
		}else{//Use the DRM on the Store
			callMethodInvoker(
					getInspectorMethod(
							getLorriviaDrmInspectorClass(context),
							"isValidContext", 
							Context.class),context);
		}
	}
	
	/**
	 * Blocks a specified activity for Store Not Found (Show user the download
	 * screen and finishes the activity).
	 */
	public static void blockActivityForStoreNotFoundException(Activity context)
			throws NullPointerException{
		if(context==null)
			throw new NullPointerException("Activity reference cannot be NULL");
		
		
		ActionDialog dialog = ActionDialogFactory.createStorefrontNotFoundActionDialog(context);
		UiHelper.showDialogAndExit(context, 
				AssetsHelper.get(context, "LORRIVIA_TITLE"), 
				AssetsHelper.get(context, "LORRIVIA_READ_ERROR"), 
				AssetsHelper.get(context, "LORRIVIA_DIALOG_BUTTON_POSITIVE"),
				dialog);
	}
	
	/***
	 * Blocks specified InputMethodView for Store Not Found (Shows user the download
	 * keyboard view bound to the store-not-found dialog)
	 * @param service The InputMethodService to block.
	 */	
	public static void blockInputMethodViewForStoreNotFoundException(InputMethodService service)
		throws NullPointerException
	{
		if(service==null)
			throw new NullPointerException("InputMethodService reference cannot be NULL");
		
		ActionDialog dialog = ActionDialogFactory.createStorefrontNotFoundActionDialog(service);				
		service.setInputView(
				UiHelper.getDRMViewForInputMethod(
						service,
						AssetsHelper.get(
								service, "LORRIVIA_CUSTOM_KEYBOARD_HOVER_TEXT"),
						dialog));
	}	
	
	/**
	 * 
	 * Class that represents a Lorrivia specific exception which
	 * encapsulates information about the error code and its description.
	 *
	 */
	public static class LorriviaException extends Exception{
		private static final long serialVersionUID = 1L;
		
		/*
		 * Exception details
		 **/
		private final int errorCode;
		private final String errorDesc;		
		private final String message;
		private final Throwable throwable;
		
		/**
		 * 
		 * Constructor that creates the exception with a custom code||description
		 * @param errorCode the error code of the exception.
		 * @param errorDesc the error description.
		 * @param message the error message associated with the exception to throw.
		 * @param throwable the underlying cause.
		 * @param errorOnLeft unused.
		 * @param errorOnRigth unused.
		 */
		LorriviaException(int errorCode,String errorDesc,String message,Throwable throwable,LorriviaException errorOnLeft,LorriviaException errorOnRigth){
			this.errorCode = errorCode;
			this.errorDesc = errorDesc;		
			this.message   = message;
			this.throwable = throwable;
		}
		
		/**
		 * Constructor that creates the exception with a custom code||description
		 * @param errorCode the error code of the exception.
		 * @param errorDesc the error description.
		 * @param throwable the underlying cause.
		 * @param message the error message associated with the exception to throw.
		 */
		private LorriviaException(int errorCode,String errorDesc,String message,Throwable throwable){
			this.errorCode = errorCode;
			this.errorDesc = errorDesc;		
			this.message = message;
			this.throwable = throwable;
		}
		
		/**
		 * Exception code constants
		 */
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_NAME_NOT_FOUND_CODE = 0;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_CLASS_NOT_FOUND_CODE = 1;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_METHOD_NOT_FOUND_CODE = 2;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ACCESS_CODE = 3;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ARGUMENT_CODE = 4;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_INVOCATION_TARGET_CODE = 5;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_ASSETS_NOT_FOUND_CODE = 6;
		public static final int  LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_STORE_CODE = 7;
		
		/**
		 * Exceptions descriptions
		 * */
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_NAME_NOT_FOUND_DESC = "E7000";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_CLASS_NOT_FOUND_DESC = "E7001";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_METHOD_NOT_FOUND_DESC = "E7002";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ACCESS_DESC = "E7003";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ARGUMENT_DESC = "E7004";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_INVOCATION_TARGET_DESC = "E7005";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_ASSETS_NOT_FOUND_DESC = "E7006";
		public static final String LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_STORE_DESC = "E7007";
		
		
		/**
		 * Gets the error code associated with this exception
		 * @return the error code with type int.
		 */
		public int getErrorCode(){
			return errorCode;
		}
		
		/**
		 * Gets the error description associated with this exception
		 * @return the error description with type String.
		 */
		public String getErrorDescription(){
			return errorDesc;
		}
		
		/**
		 * Gets the message associated with this exception
		 * @return the error message with type String.
		 */
		@Override
		public String getMessage(){
			return message;
		}		
		
		/**
		 * Gets the internal Throwable object.
		 * @return the underlying Throwable.
		 */
		public Throwable getThrowable(){
			return throwable;
		}
		
	}
	
	/**
	 * Exception sub class that represents a security error 
	 * associated with the installed store.
	 */
	public static class LorriviaSecurityException extends LorriviaException{
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs a LorriviaSecurityException with the specified code, description and message.
		 */
		private LorriviaSecurityException(int errorCode,String errorDesc,String message,Throwable throwable){
			super(errorCode,errorDesc,message,throwable);
		}
	}
	
	/**
	 * Exception sub class that represents a missing Lorrivia store.
	 */
	public static class LorriviaStoreNotFoundException extends LorriviaException{		
		
		private static final long serialVersionUID = 1L;
		
		private Intent intent;
		
		/**
		 * Constructs an LorriviaStoreNotFoundException with the specified Intent.
		 */
		private LorriviaStoreNotFoundException(Intent intent,int errorCode,String errorDesc,String message,Throwable throwable){
			super(errorCode,errorDesc,message,throwable);
			this.intent = intent;
		}
		
		/**
		 * Get the intent that links to the Lorrivia StoreFront.
		 * @return the intent associated with the StoreFront rout.
		 */
		public Intent getStoreIntent(){
			return this.intent;
		}		
		
	}
	
	/**
	 * Attempts to invoke a given static method of the DRM inspector.
	 * @param method
	 * @throws LorriviaException 
	 */
	private static void callMethodInvoker(Method method,Object... obj) throws LorriviaException {
		try {
			method.invoke(null, obj);
		}catch(IllegalAccessException e){
			throw new LorriviaException(
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ACCESS_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ACCESS_DESC,
					TAG+": callMethodInvoker: "+e, e,null,null);
			
		} catch (IllegalArgumentException e) {
			throw new LorriviaException(
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ARGUMENT_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_ARGUMENT_DESC,
					TAG+": callMethodInvoker: "+e, e,null,null);
		
		} catch (InvocationTargetException e) {
			throw new LorriviaException(
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_INVOCATION_TARGET_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_INVOCATION_TARGET_DESC,
					TAG+": callMethodInvoker: "+e, e,null,null);
		}		
	}	
	
	/***
	 * Return an Intent to view the Lorrivia store URL from the strings asset.
	 * @param context
	 * @return Intent for the Lorrivia store view.
	 */
	private static Intent getStoreViewIntent(Context context){
		String rout_url  = getString(context,"LORRIVIA_STORE_URL");
		Intent viewLoc   = new Intent();
		viewLoc.setAction(Intent.ACTION_VIEW);
		if(rout_url!=null){
			viewLoc.setData(Uri.parse(rout_url));
		}
		viewLoc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return viewLoc;
	}
	
	/**
	 * Check if the assets are available on the host Application.
	 * @param context
	 * @return true if the assets are available.
	 * @throws LorriviaException if there is no Assets available.
	 */
	private static boolean checkAssetsAvailable(Context context) throws LorriviaException{
		
		String  filename  = "LorriviaStrings";
		filename+=  "_"+Locale.getDefault().getLanguage()+".txt";
		
		AssetManager mngr = context.getAssets();
		try{
			//Attempts to open the file
			mngr.open(filename);
		}catch(IOException e){
			//Second try with default file-name
			try{
				//Attempts to find the Lorrivia default string file.
				mngr.open("LorriviaStrings.txt");
			}catch(IOException didex){
				throw new LorriviaException(
						LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ASSETS_NOT_FOUND_CODE,
						LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ASSETS_NOT_FOUND_DESC,
						"Assets file not found, please add the DRM assets resources.", didex,null,null);
			}
		}
		return true;
	}	
	
	/**
	 * Attempts to load the DRM inspector from the Lorrivia store.
	 * @return always false, so the host DRM is used.
	 */
	private static boolean hasDrmOnStore(Context context){
		try {
			getLorriviaDrmInspectorClass(context);
			return false;
			
		} catch (LorriviaException e){
			//Don't create an error, just return false
		}
		return false;		
	}
	
	/**
	 * Check if the Lorrivia Store is installed on the current Android device.
	 * @param context
	 * @throws LorriviaStoreNotFoundException if the store is not installed.
	 */
	private static void checkStoreInstalled(Context context) throws LorriviaStoreNotFoundException{
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(LORRIVIA_STORE_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
			throw new LorriviaStoreNotFoundException(getStoreViewIntent(context),
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_NAME_NOT_FOUND_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_NAME_NOT_FOUND_DESC,
					"Lorrivia store not found, please install the store",e);
		}		
	}	
	
	/**
	 * Check if the Lorrivia Store was signed by Lorrivia.
	 * @param context
	 * @throws LorriviaSecurityException if the store signature does not match.
	 */	
	protected static void checkStoreSignature(Context context) throws LorriviaSecurityException{
		LorriviaSecurityException securityException = new LorriviaSecurityException(
										 LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_STORE_CODE,
										 LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_ILLEGAL_STORE_DESC,
										 "Illegal installed lorrivia store, please contact support",
										 new SecurityException("Illegal installed lorrivia store, please contact support"));
		try {
			if (!isValidSHA1(SecurityUtils.getSHA1PackageSignature(
						context,
						LORRIVIA_STORE_PACKAGE_NAME))){
				throw securityException;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
			throw securityException;			
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
			throw securityException;
		}		
	}
	
	//Verify that sha1String matches LORRIVIA_STORE_SIGNATURE.
	//Return true if it matches, false otherwise
	private static boolean isValidSHA1(final String sha1String) throws SecurityException {
		//Assume invalid signature until proven matching.
		if(LorriviaDrm.LORRIVIA_STORE_SIGNATURE.equals(sha1String)) 
			return true;
		return false;
	}

	private static Class<?> getLorriviaDrmInspectorClass(Context context) throws LorriviaException{
		if(inspectorClass!=null)
			return inspectorClass;
		
		try {
			Context appContext = context.createPackageContext(LorriviaDrm.LORRIVIA_STORE_PACKAGE_NAME,0);
			logDebug("getLorriviaDrmInspectorClass: appContext:"+appContext.getPackageName());
			ClassLoader classLoader = new PathClassLoader(appContext.getPackageCodePath(), appContext.getClassLoader());
			inspectorClass = Class.forName("com.lorrivia.host.drm.LorriviaDrmInspector",false, classLoader);
		} catch (ClassNotFoundException e) {
			throw new LorriviaException(
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_CLASS_NOT_FOUND_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_CLASS_NOT_FOUND_DESC,
					TAG+": getLorriviaDrmInspectorClass"+e, e,null,null);
		} catch(PackageManager.NameNotFoundException e){
			throw new LorriviaStoreNotFoundException(getStoreViewIntent(context),
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_NAME_NOT_FOUND_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_NAME_NOT_FOUND_DESC,
					TAG+": getLorriviaDrmInspectorClass"+e,e);
		}
		return inspectorClass;
	}
	
	private static Method getInspectorMethod(Class<?> cls,String method,Class<?>... paramClass) throws LorriviaException{
		Method toCall = null;
		try {
			toCall = cls.getMethod(method,paramClass);
		} catch (NoSuchMethodException e) {
			throw new LorriviaException(
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_METHOD_NOT_FOUND_CODE,
					LorriviaException.LORRIVIA_EXCEPTION_CLASS_LOADER_METHOD_NOT_FOUND_DESC,
					TAG+": getInspectorMethod"+e, e,null,null);
		}
		return toCall;
	}	
	
	private static String match(String key,ArrayList<String> source){
		String value = null;
		String expression = String.format(Locale.getDefault(),"\\b(%s)=\\s*(.+?)\\s*$",key);
		Pattern p = Pattern.compile(expression);			
		for(String line:source){
			Matcher m = p.matcher(line);
			if(m.find()){
				value  = m.group(2);
				break;
			}		
		}			
		return value;		
	}
	
	/***
	 * Gets an specified property from the StringProperties file.
	 * @param context Application context.
	 * @param resource Resource name, such as "str_title".
	 * @return Request resource, if any or null.
	 */
	private static String getString(Context context,String resource){
		String data = null;
		try{
			ArrayList<String> keywords = loadLorriviaStrings(context);
			//searching phase
			data = match(resource, keywords);

		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	
	private static ArrayList<String> loadLorriviaStrings(Context context) throws Exception{
		String  filename = "LorriviaStrings";
		filename+="_"+Locale.getDefault().getLanguage()+".txt";
		
		AssetManager wm = context.getAssets();
		
		ArrayList<String> values = new ArrayList<String>();

		/*Locates the Lorrivia Initialization values*/
		InputStream inputStream;
		try{
			inputStream = wm.open(filename);
		}catch(Exception e){
			inputStream = wm.open("LorriviaStrings.txt");
		}
		InputStreamReader inputReader = new InputStreamReader(inputStream,Charset.forName("UTF-8"));
		BufferedReader bufferedReader = new java.io.BufferedReader(inputReader);
		try {
			String textString = "";
			while ((textString = bufferedReader.readLine()) != null) {
				values.add(textString);
			}
		}catch(Exception e){
			throw new IOException(e.toString());
		} finally {
			if (inputStream != null) inputStream.close();
		}
		return values;
		
	}
}
