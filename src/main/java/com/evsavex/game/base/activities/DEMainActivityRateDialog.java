/*
 * Shows a two-stage rating prompt on the main activity, but only while the "askedForRating" flag
 * in the private "ratingPrefs" store is true; a missing flag reads as true, so a first run asks.
 * The first dialog lists four choices. Choices 0 and 1 open a second dialog with rate, later and
 * cancel buttons. Choices 2 and 3 store false, which ends all later prompts.
 * DEMainActivity.instance must be set before run() is called, because both dialogs are built on
 * it.
 */
package com.evsavex.game.base.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evsavex.neogeo.R;

class DEMainActivityRateDialog implements Runnable {
    DEMainActivityRateDialog() {
    }

    public void run() {
      final SharedPreferences sp = DEMainActivity.instance.getSharedPreferences("ratingPrefs", Context.MODE_PRIVATE);
      if (sp.getBoolean("askedForRating", true)) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DEMainActivity.instance);
        builder.setTitle(R.string.android_rate_popup1_title).setItems(new String[] {
                builder.getContext().getString(R.string.android_rate_popup1_btn1),
                builder.getContext().getString(R.string.android_rate_popup1_btn2),
                builder.getContext().getString(R.string.android_rate_popup1_btn3),
                builder.getContext().getString(R.string.android_rate_popup1_btn4) }, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            switch(which) {
              case 0:
              case 1:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DEMainActivity.instance);
                // Rate opens the app's rating page through the activity and stores false, so the
                // prompt is not shown again. commit() writes the flag synchronously.
                builder.setTitle(R.string.android_rate_popup2_title).setPositiveButton(builder.getContext().getText(R.string.ios_rate_popup_rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      DEMainActivity.gotoRateThisApp();
                      sp.edit().putBoolean("askedForRating", false).commit();
                    }
                  }).setNeutralButton(builder.getContext().getText(R.string.ios_rate_popup_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // Later writes true again, so the next call to run() shows the prompt once
                      // more.
                      sp.edit().putBoolean("askedForRating", true).commit();
                    }
                  }).setNegativeButton(builder.getContext().getText(R.string.ios_rate_popup_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      sp.edit().putBoolean("askedForRating", false).commit();
                    }
                  });
                builder.show();
                break;
              case 2:
              case 3:
                sp.edit().putBoolean("askedForRating", false).commit();
                break;
            }
          }
        }).setNegativeButton(builder.getContext().getText(R.string.android_rate_popup1_cancel), new DialogInterface.OnClickListener() {
          // The first dialog's cancel button leaves the flag as it is, so the prompt comes back on
          // the next run.
          public void onClick(DialogInterface dialog, int id) {
          }
        });
        builder.show();
      }
    }
  }
