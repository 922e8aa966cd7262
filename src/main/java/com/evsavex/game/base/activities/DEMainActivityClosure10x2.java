package com.evsavex.game.base.activities;

import android.content.DialogInterface;

class DEMainActivityClosure10x2 implements DialogInterface.OnCancelListener {
    final Object outer;

    DEMainActivityClosure10x2(Object outer) {
      this.outer = outer;
    }

    public void onCancel(DialogInterface dialog) {
    }
  }
