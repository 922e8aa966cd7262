/*
 * Click handler for the save-replay dialog's confirming button; a click asks native code to save
 * the replay through the current activity instance.
 */
package com.evsavex.game.base.activities;

import android.content.DialogInterface;

class DEMainActivitySaveReplayYes implements DialogInterface.OnClickListener{
    final DEMainActivitySaveReplayDialog parent;

    DEMainActivitySaveReplayYes(DEMainActivitySaveReplayDialog parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        DEMainActivity.instance.nativeSaveReplay();
    }
}
