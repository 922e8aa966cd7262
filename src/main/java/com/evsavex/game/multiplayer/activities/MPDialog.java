/*
 * Base activity for the multiplayer dialogs: it calls MultiplayerAndroid.mpIdle about every 500 ms
 * on the main thread from onCreate until onDestroy, so the multiplayer layer keeps receiving idle
 * calls while a dialog is in front.
 */
package com.evsavex.game.multiplayer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evsavex.game.multiplayer.MultiplayerAndroid;

public class MPDialog extends Activity {
	private Handler handler = new Handler();
	private Runnable idleTask = new Runnable() {
		@Override
		public void run() {
			MultiplayerAndroid.mpIdle();
			// Reposting itself turns the task into a repeating loop that only removeCallbacks in
			// onDestroy stops.
			handler.postDelayed(idleTask, 500L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.postDelayed(idleTask, 500L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending post ends the loop; without it mpIdle would keep firing after the
		// activity is gone.
		handler.removeCallbacks(idleTask);
	}

}
