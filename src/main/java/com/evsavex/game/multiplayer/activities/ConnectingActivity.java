/*
 * Shows a "connecting" screen with a progress-spinner window feature, localized title and a cancel
 * button, while the MPDialog base keeps calling the multiplayer idle hook. Nothing here sets a
 * result other than RESULT_CANCELED, so cancelling or pressing back both finish with that result.
 */
package com.evsavex.game.multiplayer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class ConnectingActivity extends MPDialog {

	public static String EXTRA_TARGET_DEVICE = "target_device";
	public static String EXTRA_CONNECTED_SOCKET = "connected_socket";

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, because Android rejects a
		// feature request once content has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.connecting);

		setTitle(DEInstallerActivity.getString("game_name"));

		((TextView) findViewById(R.id.title_connecting)).setText(DEInstallerActivity.getString("title_connecting"));

		// Preset result so any way out of this screen reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);

		Button cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setText(DEInstallerActivity.getString("button_cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


}
