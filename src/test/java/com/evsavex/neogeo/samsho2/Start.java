package com.evsavex.neogeo.samsho2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evsavex.android.EvsaVexActivity;
import com.evsavex.android.LaunchActivity;
import com.evsavex.game.base.activities.DEMainActivity;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as the host does: SS2MainActivity through create, start and resume, then pause and destroy.
 * Prints what a player would see and, as "Emulator: ..." lines, what reached the engine.
 * Then the older version's screens as the host starts them: LaunchActivity, then the game screen it starts.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Start
{
	/**
	 * Sorting by name runs "start" before "startOldVersion".
	 */
	@Test
	public void start() throws Exception
	{
		System.out.println("== starting " + SS2MainActivity.class.getName());
		ActivityController<SS2MainActivity> controller = Robolectric.buildActivity(SS2MainActivity.class).setup();
		SS2MainActivity activity = controller.get();

		System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		printScreen(activity);
		// mStoreInUse is private to DEMainActivity, so it is read by reflection.
		java.lang.reflect.Field store = DEMainActivity.class.getDeclaredField("mStoreInUse");
		store.setAccessible(true);
		System.out.println("== store in use: " + store.get(activity).getClass().getSimpleName());
		System.out.println("== folders:");
		File root = activity.getExternalFilesDir(null);
		// Reports which folders under the external files folder exist after startup.
		for (String folder : new String[] { "files", "data", "data/record" })
			System.out.println("   " + new File(root, folder) + (new File(root, folder).isDirectory() ? " (made)" : " (missing)"));

		System.out.println("== pausing");
		controller.pause();
		System.out.println("== destroying");
		controller.stop().destroy();
		System.out.println("== done");
	}

	@Test
	public void startOldVersion()
	{
		System.out.println("== starting " + LaunchActivity.class.getName());
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent game = shadowOf(launch).getNextStartedActivity();
		shadowOf(launch).clearNextStartedActivities();
		System.out.println("== it loaded the texts (yes = " + LaunchActivity.strings.getString("yes") + "), started "
			+ game.getComponent().getClassName() + (launch.isFinishing() ? " and finished" : ""));
		// The intent LaunchActivity started is passed on, so the game screen gets its extras.
		ActivityController<EvsaVexActivity> controller = Robolectric.buildActivity(EvsaVexActivity.class, game).setup();
		EvsaVexActivity activity = controller.get();
		printScreen(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		System.out.println("== screen started for a result: " + shadowOf(activity).getNextStartedActivityForResult().intent);
		System.out.println("== pausing");
		controller.pause();
		System.out.println("== destroying");
		controller.stop().destroy();
		System.out.println("== done");
	}

	/**
	 * Lists only the direct children of the content view.
	 */
	private static void printScreen(Activity activity)
	{
		System.out.println("== on screen:");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			View view = content.getChildAt(i);
			System.out.println("   " + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view instanceof ViewGroup ? " holding " + ((ViewGroup) view).getChildCount() + " views" : ""));
		}
	}
}
