/*
 * Dialog cancel listener that holds the object passed to it and does nothing when the dialog is
 * cancelled.
 */
package com.evsavex.game.base.activities;

import android.content.DialogInterface;

class DEMainActivitySaveReplayCancel implements DialogInterface.OnCancelListener {
    final Object outer;

    DEMainActivitySaveReplayCancel(Object outer) {
      this.outer = outer;
    }

    public void onCancel(DialogInterface dialog) {
    }
  }
