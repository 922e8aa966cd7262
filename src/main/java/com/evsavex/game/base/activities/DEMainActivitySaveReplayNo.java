/*
 * Dialog click listener that holds the object passed to it and does nothing when a button is
 * clicked.
 */
package com.evsavex.game.base.activities;

import android.content.DialogInterface;

class DEMainActivitySaveReplayNo implements DialogInterface.OnClickListener {
    final Object outer;

    DEMainActivitySaveReplayNo(Object outer) {
      this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
  }
