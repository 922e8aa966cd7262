package com.evsavex.game.base.activities;

import android.content.DialogInterface;

class DEMainActivityClosure10x3 implements DialogInterface.OnClickListener {
    final Object outer;

    DEMainActivityClosure10x3(Object outer) {
      this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
  }
