package com.evsavex.game.base.activities;

import com.evsavex.neogeo.R;

class DEMainActivityClosure10 implements Runnable {
    DEMainActivityClosure10() {
    }

    public void run() {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DEMainActivity.instance);
      builder.setMessage(R.string.save_replay_message)
        .setPositiveButton(builder.getContext().getText(R.string.save_replay_yes), new DEMainActivityClosure10x1(this))
        .setNegativeButton(builder.getContext().getText(R.string.save_replay_no), new DEMainActivityClosure10x3(this))
        .setOnCancelListener(new DEMainActivityClosure10x2(this));
      builder.show();
    }
  }
