package com.evsavex.game.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evsavex.Engine;
import com.evsavex.game.base.views.DEGLSurfaceView;
import com.evsavex.neogeo.samsho2.SS2MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SS2MainActivityTest
{
	@Test
	public void startsWithGooglePlayTheGameFoldersAndTheGameView()
	{
		// Cleared before building, so call 0 is the first native call of this start.
		Engine.clear();
		SS2MainActivity activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();

		assertSame(DEMainActivity.mExtGooglePlay, activity.mStoreInUse);
		// The game creates these folders under the app's external files directory at start.
		File root = activity.getExternalFilesDir(null);
		for (String folder : new String[] { "files", "data", "data/record" })
			assertTrue(folder, new File(root, folder).isDirectory());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof DEGLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof LinearLayout);
		// The asset directory is set before anything else reaches the engine, and it points at the
		// files folder.
		assertEquals("nativeSetAssetDir(" + root + "/files)", Engine.calls().get(0));
		assertTrue(Engine.calls().contains("nativeCreate(" + activity + ")"));
	}
}
