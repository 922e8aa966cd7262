package com.lorrivia.host.drm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.lorrivia.host.drm.ActionDialog.ActionButton;
import com.lorrivia.host.drm.SDKResponse.LorriviaDRMResponseStatus;

import java.util.Comparator;

import org.json.JSONException;

/**
 * The Class <code>Lorrivia</code> Skeleton for a Lorrivia Protected app.
 * 
 */
abstract class Lorrivia {

    /** Tag used for debugging in LogCat. */
    public static final String TAG = Lorrivia.class.getSimpleName();
    
    // Actions
    /** Action filter when broadcasting requests. */
    public static final String DRM_REQUEST_ACTION_FILTER       = "com.lorrivia.xgen.drm.TRIGGER_REQUEST";
    /** Action filter when receiving a response broadcast. */
    public static final String LORRIVIA_SDK_RESPONSE_ACTION_FILTER = "com.lorrivia.xgen.drm.TRIGGER_RESPONSE";
    /** Action filter to notify Skeleton to start cleanup. */
    public static final String DRM_EXIT_ACTION_FILTER            = "com.lorrivia.xgen.drm.TRIGGER_EXIT";
    
    // Required Permissions
    /** Permission for the DRM response broadcasts. */
    public static final String LORRIVIA_SDK_DRM_PERMISSION = "com.lorrivia.xgen.drm.permission.TRIGGER_RESPONSE";
    
    // Timers
    /** Maximum time (in milliseconds) to wait for the Service's response after sending a request. */
    public static final int RESPONSE_WAIT_MAX_TIME = 10 * 1000;
    
    /** Context of the Lorrivia Protected application. */
    private Context context = null;
    /** Unique ID that identifies this Lorrivia Protected application. */
    private String sigId = null;
    /** Broadcast receiver for the responses from the Lorrivia Service. */
    private DrmBroadcastReceiver drmBroadcastReceiver = null;
    /** Instance of the LorriviaDrmObserver. It will receive callbacks regarding the application's status. */
    private LorriviaDrmObserver observer = null;
    /** Has the receiver callback already been registered? (For destruction purposes). */
    private boolean isReceiverRegistered = false;
    
    /** Handler used to start the countdown timer for time out waiting for response. */
    private TimeHandler timeHandler;
    
    /**
     * RESPONSE WAIT MAX TIMER:
     * The timer will do the following:
     * -start after the service-available request has been sent.
     * -wait for RESPONSE_WAIT_MAX_TIME before showing an error dialog that the Service isn't responding.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug(TAG+": Wait for response Timer expired::");

            // Generate a DRM Service Not Available dialog.
            String dialogTitle = AssetsHelper.get(context, "LORRIVIA_TITLE");
            String dialogMessage = AssetsHelper.get(context, "LORRIVIA_REGISTRATION_ERROR");
            String dialogLabelHelp = AssetsHelper.get(context, "LORRIVIA_LABEL_HELP");
            String dialogLabelExit = AssetsHelper.get(context, "LORRIVIA_LABEL_EXIT");

            ActionButton positiveButton = new ActionButton(dialogLabelHelp, "mma://contact");
            ActionButton negativeButton = new ActionButton(dialogLabelExit, null);
            ActionDialog dialog = new ActionDialog(dialogTitle, dialogMessage, positiveButton, negativeButton);
            observer.onInitFailuer(LorriviaDRMInitStatus.DRM_SERVICE_NOT_AVAILABLE_FAILURE, dialog);
        }
    };
    
    /** Compares instances by sigId. */
    public static Comparator<Lorrivia> LorriviaSignatureIdComparator = new Comparator<Lorrivia>() {
        @Override
        public int compare(Lorrivia t1, Lorrivia t2) {
            return t1.getSigId().compareTo(t2.getSigId());
        };
    };

    
    /** LorriviaDRMInitStatus enum indicates the initialization phase that failed. */
    public enum LorriviaDRMInitStatus {
        REGISTRATION_FAILURE,
        APP_STORE_NOT_INSTALLED_FAILURE,
        DRM_SERVICE_NOT_AVAILABLE_FAILURE,
    }
    
    /**
     * Receiver class to capture and process the response broadcasts from the Lorrivia Service.
     * 
     * This broadcast will be listening for:
     * -LORRIVIA_SDK_RESPONSE_ACTION_FILTER: Lorrivia Protected App's Service's response broadcasts.
     */
    private class DrmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handle receiving broadcasts from the service.
            String action = intent.getAction();
            Logger.debug(TAG+": DrmBroadcastReceiver: onReceive: action: "+action);
            if (action.equals(LORRIVIA_SDK_RESPONSE_ACTION_FILTER)) {
                // Process SKELLTON Response broadcasts.
                String response = intent.getStringExtra("Response");
                try {
                    SDKResponse sdkResponse = DrmJsonHelper.getSDKResponse(response);
                    processSDKResponse(sdkResponse);
                } catch (JSONException e) {
                    Logger.printStackTrace(e);
                    // Notify observer that the response could not be parsed.
                    observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SERVICE_PARSER_ERROR, 
                            AssetsHelper.get(context, "LORRIVIA_DRM_RESPONSE_PARSE_ERROR"), null);
                }
            }
        }
    }
    
    /**
     * TIME HANDLER
     * THIS HANDLER IS USED TO START THE COUNT DOWN TIMER WHILE WAITING FOR THE SERVICE.
     * 
     */
    private static class TimeHandler extends Handler {
        @Override 
          public void handleMessage(Message msg) {
              Logger.debug(TAG+": TimeHandler: handleMessage: ");
              super.handleMessage(msg);
          }
    }
    
    
    /**
     * Constructor.
     * @param sigId The ID that identifies this app.
     * @param context Calling context.
     */
    public Lorrivia(String sigId, Context context) {
        String className = (context!=null) ? context.getClass().getName():null;
        Logger.verbose(TAG+": Constructor: sigId: "+sigId+", context: "+className);
        this.sigId = sigId;
        this.context = context;
    }
    
    /**
     * Method called to process received DRM responses from the Lorrivia Service.
     * @param response The received DRM response.
     */
    private void processSDKResponse(SDKResponse response) {
        Logger.debug(TAG+": processSDKResponse: "+response.toString());
        int responseId = response.getResponseId();
        
        switch (responseId) {
        
            // BASE
            case 1: // SDK_RESPONSE_SERVICE_AVAILABLE
                Logger.debug(TAG+": processSDKResponse: SDKResponse.SDK_RESPONSE_SERVICE_AVAILABLE");
                // The service answered, so cancel the response timeout.
                if (timeHandler!=null) {
                    if (runnable!=null) {
                        Logger.debug(TAG+": processSDKResponse: Removing Timer Hanlder");
                        timeHandler.removeCallbacks(runnable);
                    } else {
                        Logger.error(TAG+": processSDKResponse: Removing Timer Hanlder: Failed: Runnable NULL REFERECE");
                    }
                }
                verifyApp();
                break;
                
            // ADVANCED
            case 4096: // SDK_RESPONSE_UNKNOWN_REQUEST_ID
                Logger.debug(TAG+": processSDKResponse: SDKResponse.SDK_RESPONSE_UNKNOWN_REQUEST_ID");
                ActionDialog unknownRequestIdDialog = ActionDialog.buildResponseDialog((String) response.getResponseMap().get("ActionDialog"));
                observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SERVICE_UNKNOWN_REQUEST_ERROR, 
                        AssetsHelper.get(context, "LORRIVIA_DRM_RESPONSE_UNKNOWN_REQUEST_ID"), unknownRequestIdDialog);
                break;
            case 256: // SDK_RESPONSE_PARSE_ERROR
                Logger.debug(TAG+": processSDKResponse: SDKResponse.SDK_RESPONSE_PARSE_ERROR");
                ActionDialog parseErrorDialog = ActionDialog.buildResponseDialog((String) response.getResponseMap().get("ActionDialog"));
                observer.onServiceFailure(SDKResponse.LorriviaDRMResponseStatus.SERVICE_PARSER_ERROR, 
                        AssetsHelper.get(context, "LORRIVIA_DRM_RESPONSE_PARSE_ERROR"), parseErrorDialog);
                break;
            
            // SPECIFIC
            case 16: // SDK_RESPONSE_VERIFY_APP
                Logger.debug(TAG+": processSDKResponse: SDKResponse.SDK_RESPONSE_VERIFY_APP");
                
                String pkgName = (String) response.getResponseMap().get("PackageName");
                String deviceId = (String) response.getResponseMap().get("AndroidID");
                String apiMessage = (String) response.getResponseMap().get("ApiMessage");
                // Action Dialog sent along with the response, used on failure.
                ActionDialog actionDialog = ActionDialog.buildResponseDialog((String) response.getResponseMap().get("ActionDialog"));
                
                if (pkgName.equals(context.getPackageName())) {
                    String responseStatusStr = (String) response.getResponseMap().get("LorriviaDRMResponseStatus");
                    LorriviaDRMResponseStatus status = SDKResponse.LorriviaDRMResponseStatus.valueOf(responseStatusStr);
                    Logger.debug(TAG+": processSDKResponse: LorriviaDRMResponseStatus: "+status);
                    
                    // Validate the device ID against the device's.
                    if (deviceId.equals(HardwareHelper.getDeviceId(context))) {
                        // Verification Successful.
                        if (status==LorriviaDRMResponseStatus.APP_IS_VALID) {
                            observer.onVerifyAppSuccess();
                            
                        // Verification Failed
                        } else if (status==LorriviaDRMResponseStatus.SERVICE_CONNECTION_ERROR) {
                            // Is the grace period still valid?
                            if (GracePeriodHelper.isGracePeriodValid(context, response)) {
                                observer.onVerifyAppSuccess();
                            } else {
                                observer.onServiceFailure(status, apiMessage, actionDialog);
                            }
                        } else {
                            observer.onServiceFailure(status, apiMessage, actionDialog);
                        }
                        
                    } else {
                        // The device ID in the response doesn't match this device's.
                        Logger.error(TAG+": processSDKResponse: "+"INVALID DEVICE ID");
                        observer.onServiceFailure(LorriviaDRMResponseStatus.SECURITY_THREAT, 
                                AssetsHelper.get(context, "LORRIVIA_DRM_RESPONSE_SECURITY_THREAT"), actionDialog);        
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Method called to register for DRM broadcasts from the Lorrivia Service.
     */
    private void registerReceiver() {
        Logger.debug(TAG+": registerReceiver()");
        IntentFilter actions = new IntentFilter();
        actions.addAction(LORRIVIA_SDK_RESPONSE_ACTION_FILTER);
        context.registerReceiver(drmBroadcastReceiver, actions);
        isReceiverRegistered = true;
    }
    
    /**
     * Method to send a service-available request broadcast to the service.
     */
    private void sendServiceAvailable() {
        Logger.debug(TAG+": sendServiceAvailable()");
        DRMRequest request = DRMRequest.createNewRequest(16, context);
        BroadcastHelper.sendDrmBroadcast(context, request);
    }
    
    /**
     * Method to send a verify-app request broadcast to the service.
     */
    private void sendVerifyApp() {
        Logger.debug(TAG+": sendVerifyApp()");
        DRMRequest request = DRMRequest.createNewRequest(1, context);
        BroadcastHelper.sendDrmBroadcast(context, request);
    }
    
    /**
     * Method called to start the Time Handler that will be waiting for Service responses.
     * The Time Handler will wait for "RESPONSE_WAIT_MAX_TIME" before triggering a callback for non-response.
     */
    private void startResponeTimeHandler() {
        Logger.debug(TAG+": startResponeTimeHandler()");
        timeHandler = new TimeHandler();
        timeHandler.postDelayed(runnable, RESPONSE_WAIT_MAX_TIME);
    }
    
    /**
     * Method called to unregister from receiving broadcasts from the Lorrivia Service.
     */
    private void unregisterReceiver() {
        Logger.debug(TAG+": unregisterReceiver(): isReceiverRegistered: "+isReceiverRegistered);
        
        if (drmBroadcastReceiver!=null && context!=null) {
            if (isReceiverRegistered) {
                context.unregisterReceiver(drmBroadcastReceiver);
            }
            isReceiverRegistered = false;
        }
        
        if (drmBroadcastReceiver==null) {
            Logger.error(TAG+": unregisterReceiver: drmBroadcastReceiver IS NULL");
        }
        
        if (context==null) {
            Logger.error(TAG+": unregisterReceiver: context IS NULL");
        }
    }
    
    /** 
     * Method called by the app to clean up its resources. 
     */
    public void destroy() throws NullPointerException {
        Logger.debug(TAG+": destroy()");
        unregisterReceiver();
    }
    
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object instanceof Lorrivia) {
            Lorrivia compareLorrivia = (Lorrivia) object;
            isEqual = ((this.sigId).equals(compareLorrivia.getSigId()));
        } else {
            isEqual = super.equals(object);
        }
        return isEqual;
    }

    /** 
     * Get the signature ID for this Lorrivia Prtocted application.
     * @return The signature ID.
     */
    public String getSigId() {
        return sigId;
    }
    
    /** Triggered when initialization fails. */
    public abstract void onInitFailure(LorriviaDRMInitStatus status, ActionDialog actionDialog);
    /** Triggered when the app isn't valid. It provides an action dialog to display. */
    public abstract void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, ActionDialog actionDialog);
    /** Triggered when the app is fully valid and can launch. */
    public abstract void onVerifyAppSuccess();
    
    /**
     * Method called to send an exit request to the Lorrivia Service.
     */
    public void sendExit() {
        Logger.debug(TAG+": sendExit()");
        DRMRequest request = DRMRequest.createNewRequest(512, context);
        BroadcastHelper.sendDrmBroadcast(context, request);
    }

    /**
     * Method called by the app to start SDK initialization.
     * @param observer The observer that will receive callbacks.
     */
    public void startInitlization(LorriviaDrmObserver observer) {
        Logger.verbose(TAG+": startInitlization");
        this.observer = observer;
        
        try {
            // Create a broadcast receiver to handle all service responses.
            drmBroadcastReceiver = new DrmBroadcastReceiver();
            
            if (PackageHelper.isStorePackageInstalled(context)) {
                Logger.debug(TAG+": startInitlization: STORE INSTALLED.");
                registerReceiver();
                sendServiceAvailable();
                startResponeTimeHandler();
                
            // The STOREFRONT app wasn't found.
            } else {
                Logger.error(TAG+": startInitlization: STORE NOT FOUND.");
                // Create a dialog to notify the user that the store needs to be installed first.
                ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotFoundActionDialog(context);
                // Notify observer that we need to cancel the activity and notify the user to install the store app.
                observer.onInitFailuer(LorriviaDRMInitStatus.APP_STORE_NOT_INSTALLED_FAILURE, actionDialog);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Create a registration failure dialog.
            ActionDialog actionDialog = ActionDialogFactory.createRegistrationErrorActionDialog(context);
            // Notify observer that the registration failed.
            this.observer.onInitFailuer(LorriviaDRMInitStatus.REGISTRATION_FAILURE, actionDialog);
        }
    }
    
    /**
     * Get a string representation of this instance.
     * @return The sigId. 
     */
    @Override
    public String toString() {
        return sigId;
    }

    /**
     * Method called to verify license information.
     */
    public void verifyApp() {
        Logger.debug(TAG+": verifyApp()");
        sendVerifyApp();
    }
    
}
