/*
 * Wraps three LorriviaDrm checks, for an activity, for app widgets and for a service, and turns
 * each failure into a response for the user instead of an exception. The store-not-found case gets
 * the storefront dialog with its store link, while the security case and any other
 * LorriviaException get the not-secure dialog. An activity is finished with the dialog. For
 * widgets and services, a web view notification is sent from the dialog's title, message and
 * positive action, and then the widgets are altered or the service is stopped.
 */
package com.lorrivia.host.drm;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;

public class AutoLorriviaDrm {
	
	public static void validateActivity(Activity act)
	{
		try {
			// Returns normally when validation passes. Only the three caught exception types are
			// handled here, so anything else still reaches the caller.
			LorriviaDrm.validateActivity(act);
		} catch (LorriviaDrm.LorriviaStoreNotFoundException e) {
			Logger.printStackTrace(e);
			LorriviaDrmInspector.finishTheActivity(act,
					ActionDialogFactory.createStorefrontNotFoundActionDialog(act));
		} catch (LorriviaDrm.LorriviaSecurityException e) {
			Logger.printStackTrace(e);
			LorriviaDrmInspector.finishTheActivity(act,
					ActionDialogFactory.createStorefrontNotSecureActionDialog(act));
		} catch (LorriviaDrm.LorriviaException e) {
			Logger.printStackTrace(e);
			// Any other LorriviaException is shown with the same not-secure dialog as the security
			// case.
			LorriviaDrmInspector.finishTheActivity(act,
					ActionDialogFactory.createStorefrontNotSecureActionDialog(act));
		}
	}
	
	
	/**
	 * Validate an update of a single app widget.
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetId
	 */
	public static void validateWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		// Wraps the single id in a one-element array so that both overloads share one path.
		validateWidgetUpdate(context, appWidgetManager, new int[] {appWidgetId});
	}
	
	/**
	 * Validate an update of app widgets. On failure a notification is sent
	 * and the widgets are altered.
	 * 
	 * @param context
	 * @param appWidgetManager
	 * @param appWidgetIds
	 */
	public static void validateWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try {
			LorriviaDrm.validateWidgetUpdate(context, appWidgetManager, appWidgetIds);
		} catch (LorriviaDrm.LorriviaStoreNotFoundException e) {
			ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotFoundActionDialog(context);
			String title = actionDialog.getTitle();
			String message = actionDialog.getMessage();
			
			// send web view notification
			String url = actionDialog.getPosActionButton() != null ?actionDialog.getPosActionButton().getAction():null;
			// For the not-found dialog, the URL is the store URL from its positive button. The
			// null check covers a dialog built without a positive button.
			NotificationHelper.sendWebViewNotification(context, url, title, message);
			
			// The notification is sent before the widgets are altered, and the stack trace is
			// logged last.
			LorriviaDrmInspector.alterAppWidget(context, appWidgetManager, appWidgetIds);
			Logger.printStackTrace(e);
		} catch (LorriviaDrm.LorriviaSecurityException e) {
			
			ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotSecureActionDialog(context);
			String title = actionDialog.getTitle();
			String message = actionDialog.getMessage();
			
			// send web view notification
			String url = actionDialog.getPosActionButton() != null ?actionDialog.getPosActionButton().getAction():null;
			// The not-secure dialog's positive button is the exit button, whose action is null, so
			// this notification is sent with a null URL.
			NotificationHelper.sendWebViewNotification(context, url, title, message);
			
			LorriviaDrmInspector.alterAppWidget(context, appWidgetManager, appWidgetIds);
			Logger.printStackTrace(e);
		} catch (LorriviaDrm.LorriviaException e) {
			
			ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotSecureActionDialog(context);
			String title = actionDialog.getTitle();
			String message = actionDialog.getMessage();
			
			// send web view notification
			String url = actionDialog.getPosActionButton() != null ?actionDialog.getPosActionButton().getAction():null;
			NotificationHelper.sendWebViewNotification(context, url, title, message);
			
			LorriviaDrmInspector.alterAppWidget(context, appWidgetManager, appWidgetIds);
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Follows the same steps as the widget path, but after the notification each failure stops the
	 * service through killTheService and passes it the dialog.
	 */
	public static void validateService(Context context)
	{
		try {
			LorriviaDrm.validateService(context);
		} catch (LorriviaDrm.LorriviaStoreNotFoundException e) {
			ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotFoundActionDialog(context);
			String title = actionDialog.getTitle();
			String message = actionDialog.getMessage();
			
			// send web view notification
			String url = actionDialog.getPosActionButton() != null ?actionDialog.getPosActionButton().getAction():null;
			NotificationHelper.sendWebViewNotification(context, url, title, message);
			
			LorriviaDrmInspector.killTheService(context, actionDialog);
			Logger.printStackTrace(e);
		} catch (LorriviaDrm.LorriviaSecurityException e) {
			
			ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotSecureActionDialog(context);
			String title = actionDialog.getTitle();
			String message = actionDialog.getMessage();
			
			// send web view notification
			String url = actionDialog.getPosActionButton() != null ?actionDialog.getPosActionButton().getAction():null;
			NotificationHelper.sendWebViewNotification(context, url, title, message);
			
			LorriviaDrmInspector.killTheService(context, actionDialog);
			Logger.printStackTrace(e);
		} catch (LorriviaDrm.LorriviaException e) {
			
			// Other LorriviaExceptions are handled like the security case, including the
			// notification with a null URL.
			ActionDialog actionDialog = ActionDialogFactory.createStorefrontNotSecureActionDialog(context);
			String title = actionDialog.getTitle();
			String message = actionDialog.getMessage();
			
			// send web view notification
			String url = actionDialog.getPosActionButton() != null ?actionDialog.getPosActionButton().getAction():null;
			NotificationHelper.sendWebViewNotification(context, url, title, message);
			
			LorriviaDrmInspector.killTheService(context, actionDialog);
			Logger.printStackTrace(e);
		}
	}
}
