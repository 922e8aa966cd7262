/*
 * Renders a text message onto a screen-sized bitmap for use as a wallpaper. The whole bitmap is
 * first filled with half-transparent blue. The message is then split at spaces and wrapped into
 * lines no wider than half the screen. Each line is drawn in white and centred horizontally, with
 * the first line on the vertical middle and later lines below it.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;

class BitmapHelper {
    public static final String TAG = BitmapHelper.class.getSimpleName();

    public BitmapHelper() {
        super();
    }

    public static Bitmap createBitmapForWallpaer(Context context, String message) {
        if (message == null) {
            message = new String();
        }
        Logger.debug(TAG + ": createBitmapForWallpaer:");
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Logger.debug(TAG + ": createBitmapForWallpaer: (w,h):" + screenWidth + "," + screenHeight);
        Bitmap originalBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        float scale = context.getResources().getDisplayMetrics().density;
        float textSize = screenWidth / 50; // text size derived from the screen width
        Logger.debug(TAG + "[width,height,scale,textSize]=(" + bitmap.getWidth() + ", " + bitmap.getHeight() + ", " + scale + ", " + textSize*scale + ")");
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(6.0f);
        textPaint.setTextSize(textSize*scale);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(Color.BLUE);
        // Alpha 128 of 255 makes the blue fill about half transparent.
        backgroundPaint.setAlpha(128);
        Rect bgRect = new Rect();
        bgRect.top = 0;
        bgRect.left = 0;
        bgRect.bottom = canvas.getHeight();
        bgRect.right = canvas.getWidth();
        canvas.drawRect(bgRect, backgroundPaint);
        // Wrap the words into lines no wider than half the screen
        String[] words = message.split(" ");
        ArrayList<String> lines = new ArrayList<String>();
        String addLine = new String();
        for (int pos = 0; pos < words.length; pos++) {
            addLine += words[pos] + " ";
            // A line is closed once its width reaches half the screen; the length test stops a
            // lone word that is already too wide from producing an empty line and re-looping
            // forever, so it gets a line of its own.
            if (textPaint.measureText(addLine) * 2 >= screenWidth
                    && addLine.length() > words[pos].length() + 1) {
                // Drops the last word and its space, and pos-- makes the loop re-add that word to
                // start the next line; kept lines still end in a space.
                lines.add(addLine.substring(0, addLine.length() - words[pos].length() - 1));
                addLine = new String();
                pos--;
            }
        }
        // The final partial line is kept unless it is only spaces; an empty or all-space message
        // leaves lines empty and falls to the else branch.
        if (addLine.trim().length() > 0) {
            lines.add(addLine);
        }
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                Rect bounds = new Rect();
                textPaint.getTextBounds(line, 0, line.length(), bounds);
                int textWidth = bounds.width();
                int textHeight = bounds.height();
                // Subtracting half of descent+ascent (ascent is negative) centres the first line's
                // glyphs on the middle; each later line moves down by its own bounds height.
                canvas.drawText(line, (screenWidth - textWidth) / 2,
                        (int) (canvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2)) + i * textHeight,
                        textPaint);
            }
        } else {
            Rect bounds = new Rect();
            textPaint.getTextBounds(message, 0, message.length(), bounds);
            int textWidth = bounds.width();
            canvas.drawText(message, (screenWidth - textWidth) / 2,
                    (int) (canvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2)),
                    textPaint);
        }
        canvas.restore();
        return bitmap;
    }
}
