package com.evsavex.game.base.activities;

import android.content.DialogInterface;

class DEMainActivityClosure10x1 implements DialogInterface.OnClickListener{
    final DEMainActivityClosure10 parent;

    DEMainActivityClosure10x1(DEMainActivityClosure10 parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        DEMainActivity.instance.nativeSaveReplay();
    }
}
