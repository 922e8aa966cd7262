/*
 * Disconnection prompt with two choices. Continue, or back, finishes with the preset
 * RESULT_CANCELED, and menu finishes with RESULT_OK, so the calling activity learns the choice
 * from the result code alone. The multiplayer idle polling comes from MPDialog and runs until this
 * activity is destroyed.
 */
package com.evsavex.game.multiplayer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class DisconnectedDialog extends MPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.disconnected_dialog);

		setTitle(DEInstallerActivity.getString("game_name"));

		((TextView) findViewById(R.id.title_disconnected)).setText(DEInstallerActivity.getString("title_disconnected"));

		// Preset here because the continue handler sets no result of its own and relies on this
		// value.
		setResult(RESULT_CANCELED);

		Button continueButton = (Button) findViewById(R.id.button_continue);
		continueButton.setText(DEInstallerActivity.getString("button_continue"));
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button menuButton = (Button) findViewById(R.id.button_menu);
		menuButton.setText(DEInstallerActivity.getString("button_menu"));
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The only path in this dialog that reports RESULT_OK, meaning the player chose
				// the menu.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}
