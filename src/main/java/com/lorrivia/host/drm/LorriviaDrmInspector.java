/*
 * Runs a licence check for each kind of Android host component (activity, service, wallpaper
 * service, input method, app widget) and decides what happens to that component if the check
 * fails. Each public isValid* entry point builds an anonymous Lorrivia request keyed on the
 * caller's class name and hands it to the LorriviaDrmManager singleton, which later invokes one of
 * its three callbacks. On success the callbacks only log. On failure an activity is shown a dialog
 * and exits, a service is stopped or has its keyboard view replaced after posting a notification,
 * and a widget is redrawn through WidgetHelper after posting a notification.
 */
package com.lorrivia.host.drm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.service.wallpaper.WallpaperService;
import android.view.View;

class LorriviaDrmInspector {
    public static String TAG = LorriviaDrmInspector.class.getSimpleName();

    /**
     * Delegates the widget failure response to WidgetHelper, passing along the same id array the
     * widget check was started with.
     */
    protected static void alterAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHelper.updateWidget(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Suppresses lint's API-level warning for the WallpaperManager call; any exception thrown by
     * clear() is logged and swallowed, so a failed clear never stops the rest of the shutdown
     * sequence.
     */
    @SuppressLint("NewApi")
    private static void clearWallpaper(Context context) {
        Logger.debug(TAG + ": clearWallpaper: ");
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.clear();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Reads the title, error text and button label from assets by key and lets UiHelper show them,
     * passing along the dialog produced by the failed check, before the activity is closed.
     */
    protected static void finishTheActivity(final Activity activity, ActionDialog dialog) {
        UiHelper.showDialogAndExit(activity, AssetsHelper.get(activity, "LORRIVIA_TITLE"),
                AssetsHelper.get(activity, "LORRIVIA_READ_ERROR"), AssetsHelper.get(activity, "LORRIVIA_DIALOG_BUTTON_POSITIVE"), dialog);
    }

    /**
     * Activity checks treat every init or service failure the same way, closing the activity
     * whatever the status, unlike the service and widget variants, which react only to listed
     * statuses.
     */
    private static void initLorriviaForActivity(final Activity activity) {
        // The request carries the activity's class name and the application context rather than
        // the activity itself, while the callbacks capture the activity so it can be closed later.
        Lorrivia lorrivia = new Lorrivia(activity.getClass().getName(), activity.getApplicationContext()) {

            @Override
            public void onInitFailure(com.lorrivia.host.drm.Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog) {
                Logger.debug(TAG + ": initLorriviaForActivity: onInitDone: " + status.name());
                finishTheActivity(activity, dialog);
            }

            @Override
            public void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, ActionDialog dialog) {
                Logger.debug(TAG + ": initLorriviaForActivity: onServiceFailure");
                finishTheActivity(activity, dialog);
            }

            @Override
            public void onVerifyAppSuccess() {
                Logger.debug(TAG + ": initLorriviaForActivity: onVerifyAppSuccess");
            }
        };

        LorriviaDrmManager.getInstance().registerLorriviaRequest(lorrivia);
    }

    private static void initLorriviaForService(final Context context) {
        Lorrivia lorrivia = new Lorrivia(context.getClass().getName(), context.getApplicationContext()) {

            @Override
            public void onInitFailure(LorriviaDRMInitStatus status, ActionDialog dialog) {
                Logger.debug(TAG + ": onInitDone: " + status.name());
                String title = dialog.getTitle();
                String message = dialog.getMessage();
                // packageName stays null when the dialog has no positive button, and is then
                // passed to the notification as null.
                String packageName = null;
                if (dialog.getPosActionButton() != null) {
                    packageName = dialog.getPosActionButton().getAction();
                }
                // Only these three statuses trigger a notification and shutdown; any other init
                // status falls through the switch and leaves the service running.
                switch (status) {
                    case REGISTRATION_FAILURE:
                        Logger.debug(TAG + ": initLorriviaForContext: onInitDone: REGISTRATION_FAILURE");
                        NotificationHelper.sendWebViewNotification(context, packageName, title, message);
                        killTheService(context, dialog);
                        break;
                    case APP_STORE_NOT_INSTALLED_FAILURE:
                        Logger.debug(TAG + ": initLorriviaForContext: onInitDone: APP_STORE_NOT_INSTALLED_FAILURE");
                        NotificationHelper.sendWebViewNotification(context, packageName, title, message);
                        killTheService(context, dialog);
                        break;
                    case DRM_SERVICE_NOT_AVAILABLE_FAILURE:
                        Logger.debug(TAG + ": initLorriviaForContext: onInitDone: DRM_SERVICE_NOT_AVAILABLE_FAILURE");
                        NotificationHelper.sendWebViewNotification(context, packageName, title, message);
                        killTheService(context, dialog);
                        break;
                }
            }

            @Override
            public void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, ActionDialog dialog) {
                Logger.debug(TAG + ": initMyRunnable: onServiceFailure");
                // These five statuses share one response: a store notification for a fixed package
                // using the asset title and the dialog message, then shutdown. Every other status
                // is only logged.
                switch (status) {
                    case APP_NOT_VALID:
                    case SECURITY_THREAT:
                    case SERVICE_SUBSCRIPTION_EXPIRED:
                    case SERVICE_UNKNOWN_REQUEST_ERROR:
                    case SERVICE_SESSION_NOT_VALID:
                        NotificationHelper.sendStoreNotification(context, "com.lorrivia.xgen", AssetsHelper.get(context, "LORRIVIA_TITLE"), dialog.getMessage());
                        killTheService(context, dialog);
                }
            }

            @Override
            public void onVerifyAppSuccess() {
                Logger.debug(TAG + ": initLorriviaForContext: onVerifyAppSuccess");
            }

        };

        LorriviaDrmManager.getInstance().registerLorriviaRequest(lorrivia);
    }

    /**
     * Mirrors the service variant status for status, but instead of stopping anything it redraws
     * the given widget ids through alterAppWidget.
     */
    private static void initLorriviaForWidget(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Lorrivia lorrivia = new Lorrivia(context.getClass().getName(), context.getApplicationContext()) {

            @Override
            public void onInitFailure(LorriviaDRMInitStatus status, ActionDialog dialog) {
                Logger.debug(TAG + ": initLorriviaForWidget: onInitDone: " + status.name());
                String title = dialog.getTitle();
                String message = dialog.getMessage();
                String packageName = null;
                if (dialog.getPosActionButton() != null) {
                    packageName = dialog.getPosActionButton().getAction();
                }
                switch (status) {
                    case REGISTRATION_FAILURE:
                        Logger.debug(TAG + ": initLorriviaForWidget: onInitDone: REGISTRATION_FAILURE");
                        NotificationHelper.sendWebViewNotification(context, packageName, title, message);
                        alterAppWidget(context, appWidgetManager, appWidgetIds);
                        break;
                    case APP_STORE_NOT_INSTALLED_FAILURE:
                        Logger.debug(TAG + ": initLorriviaForWidget: onInitDone: APP_STORE_NOT_INSTALLED_FAILURE");
                        NotificationHelper.sendWebViewNotification(context, packageName, title, message);
                        alterAppWidget(context, appWidgetManager, appWidgetIds);
                        break;
                    case DRM_SERVICE_NOT_AVAILABLE_FAILURE:
                        Logger.debug(TAG + ": initLorriviaForWidget: onInitDone: DRM_SERVICE_NOT_AVAILABLE_FAILURE");
                        NotificationHelper.sendWebViewNotification(context, packageName, title, message);
                        alterAppWidget(context, appWidgetManager, appWidgetIds);
                        break;
                }
            }

            @Override
            public void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, ActionDialog dialog) {
                Logger.debug(TAG + ": initLorriviaForWidget: onServiceFailure");
                switch (status) {
                    case APP_NOT_VALID:
                    case SECURITY_THREAT:
                    case SERVICE_SUBSCRIPTION_EXPIRED:
                    case SERVICE_UNKNOWN_REQUEST_ERROR:
                    case SERVICE_SESSION_NOT_VALID:
                        NotificationHelper.sendStoreNotification(context, "com.lorrivia.xgen", AssetsHelper.get(context, "LORRIVIA_TITLE"), dialog.getMessage());
                        alterAppWidget(context, appWidgetManager, appWidgetIds);
                }
            }

            @Override
            public void onVerifyAppSuccess() {
                Logger.debug(TAG + ": initLorriviaForWidget: onVerifyAppSuccess");
            }

        };

        LorriviaDrmManager.getInstance().registerLorriviaRequest(lorrivia);
    }

    public static void isValidActivity(Activity activity) {
        Logger.debug(TAG + ": isValidActivity");
        initLorriviaForActivity(activity);
    }

    /**
     * Behaves exactly like isValidActivity; there is no separate exit-only path.
     */
    public static void isValidActivityWithExitOnly(Activity activity) {
        isValidActivity(activity);
    }

    /**
     * Any Context is checked through the service path, so a failure can only stop it if it is a
     * Service or InputMethodService.
     */
    public static void isValidContext(Context context) {
        Logger.debug(TAG + ": isValidContext");
        isValidService(context);
    }

    public static void isValidService(Context context) {
        Logger.debug(TAG + ": isValidService");
        initLorriviaForService(context);
    }

    public static void isValidWallpaperService(WallpaperService wallpaperService) {
        Logger.debug(TAG + ": isValidWallpaperService");
        initLorriviaForService(wallpaperService);
    }

    /**
     * Wraps the single id in a one-element array so both overloads share the same request and
     * failure handling.
     */
    public static void isValidWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        isValidWidgetUpdate(context, appWidgetManager, new int[] { appWidgetId });
    }

    public static void isValidWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.debug(TAG + ": isValidWidgetUpdate");
        initLorriviaForWidget(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Decides the response from the runtime type of the context. Any exception is caught and
     * logged, so callers always return normally.
     */
    protected static void killTheService(Context context, ActionDialog dialog) {
        try {
            Logger.debug(TAG + ": killTheService: " + context.getClass().getName());
            // A WallpaperService is also a Service, so after this block it still reaches the
            // Service branch below, where stopSelf is called again and the widget processing runs.
            if (context instanceof WallpaperService) {
                Logger.debug(TAG + ": killTheService: Instance if WallpaperService");
                killWallpaperService((WallpaperService) context);
            }
            // An input method is not stopped; its input view is swapped for a DRM view built from
            // the asset hover text and the dialog, so the keyboard shows that view instead.
            if (context instanceof InputMethodService) {
                Logger.debug(TAG + ": killTheService: Instance if InputMethodService");
                InputMethodService inputMethodService = (InputMethodService) context;
                String hostAppName = AssetsHelper.get(context, "LORRIVIA_CUSTOM_KEYBOARD_HOVER_TEXT");
                View drmView = UiHelper.getDRMViewForInputMethod(context, hostAppName, dialog);
                inputMethodService.setInputView(drmView);
            } else if (context instanceof Service) {
                Logger.debug(TAG + ": killTheService: Instance if Service");
                Service service = (Service) context;
                service.stopSelf();
                // Runs after stopSelf so widgets belonging to the app are updated from the
                // application context once the service is stopping.
                WidgetHelper.processWidgetFromAppContext(context);

            }
        } catch (Exception e) {
            Logger.error(TAG + ": killTheService: FAILED");
            Logger.printStackTrace(e);
        }
    }

    /**
     * Clears the wallpaper first, then calls stopSelf and finally invokes onDestroy directly on
     * the service.
     */
    private static void killWallpaperService(WallpaperService wallpaperService) {
        clearWallpaper(wallpaperService);
        wallpaperService.stopSelf();
        wallpaperService.onDestroy();
    }

}
