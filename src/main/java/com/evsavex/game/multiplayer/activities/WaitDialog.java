/*
 * Waiting screen for a multiplayer session, with a disconnect button that finishes with RESULT_OK;
 * leaving by back keeps the preset RESULT_CANCELED. The spinner is switched on in onResume, so it
 * shows again each time the activity returns to the foreground, while MPDialog keeps polling
 * mpIdle.
 */
package com.evsavex.game.multiplayer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class WaitDialog extends MPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, and is what lets onResume show the indeterminate
        // spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.wait_dialog);

		setTitle(DEInstallerActivity.getString("game_name"));

		((TextView) findViewById(R.id.title_wait)).setText(DEInstallerActivity.getString("title_wait"));

		setResult(RESULT_CANCELED);

		Button DisconnectButton = (Button) findViewById(R.id.button_disconnect);
		DisconnectButton.setText(DEInstallerActivity.getString("button_disconnect"));
		DisconnectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
	    super.onResume();

        // Done on every resume rather than once in onCreate, so the spinner is visible again after
        // the screen comes back from the background.
        setProgressBarIndeterminateVisibility(true);
	}

}
