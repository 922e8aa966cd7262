package com.evsavex.game.base.activities;

import com.evsavex.neogeo.R;

/**
 * Asks whether to save the replay; only the positive button calls the native save, while No and
 * cancel do nothing.
 */
class DEMainActivitySaveReplayDialog implements Runnable {
    DEMainActivitySaveReplayDialog() {
    }

    public void run() {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DEMainActivity.instance);
      builder.setMessage(R.string.save_replay_message)
        .setPositiveButton(builder.getContext().getText(R.string.save_replay_yes), new DEMainActivitySaveReplayYes(this))
        .setNegativeButton(builder.getContext().getText(R.string.save_replay_no), new DEMainActivitySaveReplayNo(this))
        .setOnCancelListener(new DEMainActivitySaveReplayCancel(this));
      builder.show();
    }
  }
