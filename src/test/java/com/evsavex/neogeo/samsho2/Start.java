package com.evsavex.neogeo.samsho2;

import android.view.View;
import android.view.ViewGroup;

import com.evsavex.game.base.activities.DEMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as the host does: SS2MainActivity through create, start and resume, then pause and destroy.
 * Prints what a player would see and, as "Emulator: ..." lines, what reached the engine.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		System.out.println("== starting " + SS2MainActivity.class.getName());
		ActivityController<SS2MainActivity> controller = Robolectric.buildActivity(SS2MainActivity.class).setup();
		SS2MainActivity activity = controller.get();

		System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("== on screen:");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			View view = content.getChildAt(i);
			System.out.println("   " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view instanceof ViewGroup ? " holding " + ((ViewGroup) view).getChildCount() + " views" : ""));
		}
		java.lang.reflect.Field store = DEMainActivity.class.getDeclaredField("mStoreInUse");
		store.setAccessible(true);
		System.out.println("== store in use: " + store.get(activity).getClass().getSimpleName());
		System.out.println("== folders:");
		File root = activity.getExternalFilesDir(null);
		for (String folder : new String[] { "files", "data", "data/record" })
			System.out.println("   " + new File(root, folder) + (new File(root, folder).isDirectory() ? " (made)" : " (missing)"));

		System.out.println("== pausing");
		controller.pause();
		System.out.println("== destroying");
		controller.stop().destroy();
		System.out.println("== done");
	}
}
