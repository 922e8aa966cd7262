/*
 * Builds and posts one status-bar notification for the host app under a fixed id, so each new post
 * replaces the last and clearNotification removes it. The two public senders differ only in the
 * intent they wrap: one launches an installed package and the other opens a URL with a view
 * action. Both pass a PendingIntent to buildNotification, which picks a construction path by
 * platform level and adds the app icon, scaled to 48dp, as the large icon when it decodes.
 * Failures while posting or clearing are logged, not thrown.
 */
package com.lorrivia.host.drm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

class NotificationHelper {

	/**
	 * Both notify and cancel use this id, so posting again replaces the earlier notification
	 * rather than adding a second one.
	 */
	public static final int NOTIFICATION_ID = 1001;

	/**
	 * Loads the app's icon as a bitmap, or null if it can't be decoded.
	 */
	private static Bitmap LoadAppIconBitmap(Context context) {
		Bitmap iconBitmap;

		try {

			int iconId = 0;

			// The resource id of the manifest icon, decoded with the options from getImageOptions.
			iconId = context.getApplicationInfo().icon;

			iconBitmap = BitmapFactory
					.decodeResource(context.getResources(), iconId,
							NotificationHelper.getImageOptions());
		}

		catch (Exception ex) {
			// Any decode failure yields null, which buildNotification treats as having no large
			// icon.
			iconBitmap = null;
		}

		return iconBitmap;
	}

	/**
	 * Creates a notification for the given values
	 */
	@SuppressLint("NewApi")
	private static Notification buildNotification(Context context,
			String title, String text, PendingIntent intent) {
		Notification notification;

		// The builder path is for Honeycomb and later; older platforms get a bare Notification
		// with only intent, icon and flags, so title and text are not set there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Notification.Builder builder = new Notification.Builder(
					context);

			builder.setWhen(System.currentTimeMillis());

			builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
			builder.setContentTitle(title);

			// Sub text needs Jelly Bean; below it the message is folded into the content text
			// further down.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				builder.setSubText(text);

			}

			builder.setOngoing(false);
			builder.setOnlyAlertOnce(true);
			builder.setAutoCancel(true);

			builder.setContentIntent(intent);

			// Content text defaults to the app label and is overwritten below on older platforms.
			String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			
			builder.setContentText(appName);

			// For versions below JellyBean, show a reasonable message
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				String separator = "";
			
				// The separator is added only for a non-blank label, so a blank label gives the
				// message with no leading ": ".
				if(appName != null && appName.trim().length() > 0){
					separator = ": ";
				}
				
				builder.setContentText(appName + separator + text);
			}

			Bitmap bitmap = LoadAppIconBitmap(context);

			if (bitmap != null) {
				// Example: at density 2.0, 48dp becomes 96px, so the icon is scaled to 96x96
				// whatever its decoded size.
				bitmap = NotificationHelper.getResizedBitmap(bitmap,
						NotificationHelper.dpToPx(context, 48), NotificationHelper.dpToPx(context, 48));
				
				builder.setLargeIcon(bitmap);
				builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
			}

			// build() needs Jelly Bean; getNotification() serves the levels from Honeycomb up to
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}

			// Sets auto-cancel at flag level as well, so a tap dismisses the notification.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			notification = new Notification();

			notification.contentIntent = intent;
			notification.icon = android.R.drawable.ic_notification_overlay;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

		}

		return notification;
	}

	/**
	 * clear the notification id for this library
	 */
	public static void clearNotification(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
		}

		catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}

	/**
	 * Converts DP to PX for the bitmap resize
	 */
	private static int dpToPx(Context ctx, int dp) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// Rounds rather than truncates: 48dp at density 1.33 gives 63.84, which becomes 64.
		int px = Math.round(dp * displayMetrics.density);

		return px;
	}

	/**
	 * Creates the bitmap decoding options used for the app icon
	 */
	private static BitmapFactory.Options getImageOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inDither = true;
		// inScaled lets the decoder scale the resource to screen density before the resize step.
		options.inScaled = true;

		options.inTempStorage = new byte[16 * 1024];
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;

		return options;
	}

	/**
	 * resize a bitmap
	 */
	private static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth,
			int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Each axis is scaled on its own, so a non-square icon is stretched: 192x144 to 96x96
		// gives 0.5 by about 0.667.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();

		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * Sends a notification that launches the given package.
	 */
	@SuppressWarnings("deprecation")
	public static void sendStoreNotification(Context context,
			String packageName, String title, String message) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final PackageManager pm = context.getPackageManager();
			// Resolves the package's launcher activity, which a tap on the notification opens.
			final Intent intent = pm.getLaunchIntentForPackage(packageName);

			Notification notification = buildNotification(
					context,
					title,
					message,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			if (notification != null) {
				notificationManager.notify(NOTIFICATION_ID, notification);
			}

		}

		catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}

	/**
	 * Sends a notification that opens the given url.
	 */
	public static void sendWebViewNotification(Context context, String url,
			String title, String message) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			// With a null url the view intent carries no data.
			if (url != null)
				intent.setData(Uri.parse(url));

			Notification notification = buildNotification(
					context,
					title,
					message,
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			if (notification != null) {
				notificationManager.notify(NOTIFICATION_ID, notification);
			}

		}

		catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}
}
