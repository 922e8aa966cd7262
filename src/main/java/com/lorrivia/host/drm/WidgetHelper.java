/*
 * Overlays a translucent blue tint and a caption on the images in this app's own home screen
 * widgets. processWidgetFromAppContext finds the installed widget providers whose package matches
 * this app's receivers and passes their ids to updateWidget. For each widget, updateWidget
 * inflates the initial layout locally, collects its ImageViews into the static imgViews list,
 * redraws each image with the caption, and pushes the changed RemoteViews to the widget host.
 * imgViews is shared between filerImageViews and replaceBitmaps and is cleared for each widget, so
 * these steps handle one widget at a time.
 */
package com.lorrivia.host.drm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

class WidgetHelper {
	public static final String TAG = WidgetHelper.class.getSimpleName();

	private static ArrayList<ImageView> imgViews = new ArrayList<ImageView>();

	/**
	 * Paints over the bitmap in place, so it must be mutable, and returns that same bitmap. The
	 * text wraps to the bitmap's full width, centred, starting at the top. The full-size rect is
	 * blue at alpha 128, about half transparent, and is drawn before the text so the caption sits
	 * on top of it.
	 */
	public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text) {
		Canvas canvas = new Canvas(bitmap);
		canvas.save();

		final float scale = context.getResources().getDisplayMetrics().density;
		// The width is divided as an int before it becomes a float. For example, a 200 px width
		// gives 6, and at density 2.0 the text size becomes 12.
		final float textSize = canvas.getWidth() / 32;

		Logger.debug("[width,height,scale]=(" + bitmap.getWidth() + ", " + bitmap.getHeight() + ", " + scale + ")");

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(6);
		textPaint.setTextSize(textSize * scale);
		textPaint.setShadowLayer(4.0f, 4.0f, 4.0f, Color.GRAY);

		StaticLayout staticLayout = new StaticLayout(text, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER,
			1.0f, 0.0f, false);
		canvas.restore();

		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(Color.BLUE);
		paint2.setAlpha(128);

		Rect rect = new Rect();
		rect.top = 0;
		rect.left = 0;
		rect.bottom = canvas.getHeight();
		rect.right = canvas.getWidth();

		canvas.drawRect(rect, paint2);

		staticLayout.draw(canvas);
		return bitmap;
	}

	/**
	 * Walks the view tree recursively. A root that is not an ImageView is cast to ViewGroup, so
	 * the root must be one of the two. ImageView children are added directly, and nested groups
	 * are searched in turn.
	 */
	private static void filerImageViews(View root) {
		if (root instanceof ImageView) {
			imgViews.add((ImageView) root);
			return;
		}
		ViewGroup vg = (ViewGroup) root;

		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			Logger.debug(v.getClass().getName());
			if (v instanceof ImageView) {
				imgViews.add((ImageView) vg.getChildAt(i));
			} else if (v instanceof ViewGroup) {
				filerImageViews(v);
			}
		}
	}

	/**
	 * getPackageInfo is called for this app's own package, so every receiver in info carries this
	 * package's name. A match therefore means the provider belongs to this app. The break updates
	 * each matching provider once. NameNotFoundException from getPackageInfo is passed on to the
	 * caller.
	 */
	public static void processWidgetFromAppContext(Context context) throws PackageManager.NameNotFoundException {
		int[] ids;
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);

		List<AppWidgetProviderInfo> widgets = mgr.getInstalledProviders();

		if (widgets != null) {
			ActivityInfo[] info = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_RECEIVERS).receivers;

			for (AppWidgetProviderInfo widgetInfo : widgets) {
				ComponentName component = widgetInfo.provider;
				Logger.debug("processWidgetFromAppContext:" + component.getClassName());

				for (int j = 0; info != null && j < info.length; j++) {
					if (info[j].packageName.equals(component.getPackageName())) {
						ids = mgr.getAppWidgetIds(component);
						updateWidget(context, mgr, ids);
						break;
					}
				}
			}
		}
	}

	private static void replaceBitmaps(Context context, RemoteViews views, ArrayList<ImageView> imgViews) {
		String hoverText = AssetsHelper.get(context, "LORRIVIA_WIDGET_HOVER_TEXT");
		for (int i = 0; i < imgViews.size(); i++) {

			// A blank 200x200 image is the fallback for an ImageView with no bitmap drawable.
			Bitmap newImage = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

			Drawable drawable = imgViews.get(i).getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null) {
					// A mutable ARGB_8888 copy is needed because drawTextOnBitmap draws into it.
					newImage = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);

				}
			}

			drawTextOnBitmap(context, newImage, hoverText);
			// Each bitmap is matched back to the widget layout by its ImageView id.
			views.setBitmap(imgViews.get(i).getId(), "setImageBitmap", newImage);
		}
	}

	/**
	 * Each widget id is handled on its own. An exception is logged and the loop moves on to the
	 * next id, and ids with no provider info are skipped.
	 */
	public static void updateWidget(Context context, AppWidgetManager mgr, int[] widgetIds) {
		imgViews.clear();
		for (int i = 0; i < widgetIds.length; i++) {
			try {
				AppWidgetProviderInfo widgetInfo = mgr.getAppWidgetInfo(widgetIds[i]);
				if (widgetInfo != null) {
					imgViews.clear();

					int layout = widgetInfo.initialLayout;
					RemoteViews views = new RemoteViews(context.getPackageName(), layout);

					// The temporary parent exists only to inflate the layout, so that its
					// ImageViews and their drawables can be read.
					LinearLayout root = new LinearLayout(context);
					View view = views.apply(context, root);
					filerImageViews(view);

					replaceBitmaps(context, views, imgViews);
					// reapply runs the new setBitmap actions on the local view before
					// updateAppWidget sends them to the widget host.
					views.reapply(context, view);

					mgr.updateAppWidget(widgetIds[i], views);
				}
			} catch (Exception ex) {
				Logger.printStackTrace(ex);
			}
		}
	}
}
