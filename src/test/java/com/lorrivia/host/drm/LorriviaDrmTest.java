package com.lorrivia.host.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric tests of the library's public calls and, by answering its request broadcasts as the
 * store would, of the check behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class LorriviaDrmTest
{
	/**
	 * The install dialog's positive button must open this page.
	 */
	private static final String STORE_URL = "https://store.lorrivia.example/install";

	/**
	 * A bare service, so validateService has a real Service to notify for and stop. Nothing binds
	 * it, so onBind gives null.
	 */
	public static class HostService extends Service
	{
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void startHost()
	{
		// Clears the manager's static instance, so no check or result from an earlier test or loop
		// round carries into this one.
		ReflectionHelpers.setStaticField(LorriviaDrmManager.class, "pInstance", null);
		// A fixed device id that verifyResponse can repeat. An answer naming another id is
		// refused.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle()
	{
		// Dialogs, notifications and received broadcasts land on the main looper. Running its
		// pending tasks lets them happen before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs a com.lorrivia.xgen that is not signed by Lorrivia */
	private void installStore()
	{
		PackageInfo store = new PackageInfo();
		store.packageName = "com.lorrivia.xgen";
		// These signature bytes are not the store's, so the package is present but refused as not
		// secure.
		store.signatures = new Signature[] { new Signature("0123456789abcdef") };
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	private AlertDialog shownDialog()
	{
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Lorrivia", shadowOf(dialog).getTitle());
		return dialog;
	}

	private Notification postedNotification()
	{
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification per refusal is expected.
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	// The library's public calls

	@Test
	public void withoutTheStoreTheActivityShowsTheInstallDialogAndFinishes()
	{
		AutoLorriviaDrm.validateActivity(activity);
		AlertDialog dialog = shownDialog();
		assertEquals("This game needs the Lorrivia store. Install it, then start the game again.", shadowOf(dialog).getMessage());
		// The dialog is not cancelable, so back cannot dismiss it. The only ways out are its two
		// buttons, and both finish the activity.
		assertFalse(ReflectionHelpers.<Boolean>getField(dialog, "mCancelable"));
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(STORE_URL, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// The first activity is already finishing, so the Exit button is tried on a fresh one.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AutoLorriviaDrm.validateActivity(activity);
		shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aStoreNotSignedByLorriviaIsNotSecure()
	{
		installStore();
		AutoLorriviaDrm.validateActivity(activity);
		AlertDialog dialog = shownDialog();
		assertEquals("The Lorrivia licence service could not check this game. Try again later or contact support.",
			shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aStoreThatCannotBeOpenedStillGetsItsDialog()
	{
		// No such package is installed here, so opening it fails. The dialog must still show and
		// still finish the activity.
		UiHelper.showOpenStoreDialogAndExit(activity, "com.lorrivia.xgen", "Lorrivia", "Open the store", "Open", "Exit");
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedServiceIsNotifiedAndStopped()
	{
		HostService service = Robolectric.buildService(HostService.class).create().get();
		AutoLorriviaDrm.validateService(service);
		assertEquals("Lorrivia", shadowOf(postedNotification()).getContentTitle());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aStoreNotSignedByLorriviaNotifiesTheRefusedServiceWithNoPage()
	{
		installStore();
		HostService service = Robolectric.buildService(HostService.class).create().get();
		AutoLorriviaDrm.validateService(service);
		Notification notification = postedNotification();
		assertEquals("The Lorrivia licence service could not check this game. Try again later or contact support.",
			notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		// This notification leads to no page: its intent carries no data.
		assertNull(shadowOf(notification.contentIntent).getSavedIntent().getData());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void refusedWidgetsAreNotifiedAndAltered()
	{
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		// A layout is needed to inflate the widget. This one holds the android.R.id.icon ImageView
		// that the refusal fills with a bitmap.
		info.initialLayout = android.R.layout.activity_list_item;
		shadowOf(widgets).addBoundWidget(7, info);
		AutoLorriviaDrm.validateWidgetUpdate(app, widgets, 7);
		postedNotification();
		ImageView icon = (ImageView) shadowOf(widgets).getViewFor(7).findViewById(android.R.id.icon);
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void blockCallsAndDebugLog()
	{
		LorriviaDrm.blockActivityForStoreNotFoundException(activity);
		assertEquals("Get the store", shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		try
		{
			// A null activity throws a NullPointerException with this message.
			LorriviaDrm.blockActivityForStoreNotFoundException(null);
			throw new AssertionError("a null activity is refused");
		}
		catch (NullPointerException e)
		{
			assertEquals("Activity reference cannot be NULL", e.getMessage());
		}

		InputMethodService keyboard = Robolectric.buildService(InputMethodService.class).create().get();
		LorriviaDrm.blockInputMethodViewForStoreNotFoundException(keyboard);
		assertNotNull(ReflectionHelpers.getField(keyboard, "mInputView"));

		// Clears earlier log lines. Debug lines are logged only while the debug log is on, and
		// errors always.
		ShadowLog.clear();
		LorriviaDrm.setDebugLog(true);
		assertTrue(LorriviaDrm.isDebugLog());
		Logger.debug("shown");
		LorriviaDrm.setDebugLog(false);
		assertFalse(LorriviaDrm.isDebugLog());
		Logger.debug("hidden");
		Logger.error("always");
		assertEquals("[shown, always]", messages());
	}

	private static String messages()
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LorriviaDrm"))
			text.append(text.length() == 0 ? "" : ", ").append(item.msg);
		return "[" + text + "]";
	}

	// Behind the check: the test answers the request broadcasts as the store would

	private int requests(int requestId) throws Exception
	{
		int count = 0;
		// Broadcasts stay recorded until cleared, so counts add up within a test. That is why the
		// count reaches 2 further down.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (Lorrivia.DRM_REQUEST_ACTION_FILTER.equals(intent.getAction())
					&& new JSONObject(intent.getStringExtra("Request")).getInt("requestId") == requestId)
				count++;
		return count;
	}

	private void answer(String response)
	{
		// Idles after sending, so the library's receiver has handled the answer before the next
		// step.
		app.sendBroadcast(new Intent(Lorrivia.LORRIVIA_SDK_RESPONSE_ACTION_FILTER).putExtra("Response", response));
		idle();
	}

	private static String verifyResponse(String status, String deviceId)
	{
		// ActionDialog is itself a JSON string nested inside the response. For status
		// APP_NOT_VALID, the refusal dialog shows "Refused: APP_NOT_VALID".
		return "{\"responseId\":16,\"responseMap\":{\"PackageName\":\"com.evsavex.neogeo.samsho2\",\"AndroidID\":\"" + deviceId
			+ "\",\"LorriviaDRMResponseStatus\":\"" + status + "\",\"ActionDialog\":"
			+ JSONObject.quote("{\"title\":\"t\",\"message\":\"Refused: " + status + "\"}") + "}}";
	}

	private void startCheck() throws Exception
	{
		installStore();
		// Loop rounds keep earlier broadcasts, so these are cleared to let each round count
		// exactly one opening request.
		shadowOf(app).clearBroadcastIntents();
		LorriviaDrmInspector.isValidActivity(activity);
		assertEquals(1, requests(DRMRequest.DRM_REQUEST_SERVICE_AVAILABLE));
	}

	private void assertRefusedWith(String message)
	{
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAnswerInTimeIsTheServiceNotAvailableFailure() throws Exception
	{
		startCheck();
		// No answer within RESPONSE_WAIT_MAX_TIME is taken as the service being unavailable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Lorrivia.RESPONSE_WAIT_MAX_TIME));
		assertRefusedWith("The Lorrivia licence service could not check this game. Try again later or contact support.");
	}

	@Test
	public void validAnswersLetTheActivityRun() throws Exception
	{
		startCheck();
		// Answering the availability request is what triggers the verify request.
		answer("{\"responseId\":1}");
		assertEquals(1, requests(DRMRequest.DRM_REQUEST_VERFIY_APP));
		answer(verifyResponse("APP_IS_VALID", "a1b2c3d4e5f60718"));
		// Waits past the time limit, so a valid answer must not be undone later by the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Lorrivia.RESPONSE_WAIT_MAX_TIME));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refusedAnswersFinishTheActivity() throws Exception
	{
		for (String status : new String[] { "APP_NOT_VALID", "SECURITY_THREAT", "SERVICE_CONNECTION_ERROR" })
		{
			// Gives each status a fresh manager and activity.
			startHost();
			startCheck();
			answer("{\"responseId\":1}");
			answer(verifyResponse(status, "a1b2c3d4e5f60718"));
			assertRefusedWith("Refused: " + status);
			assertEquals(1, requests(DRMRequest.DRM_REQUEST_APP_EXIT));
		}

		startHost();
		startCheck();
		// A valid status for another device is refused. This is sent without first answering the
		// availability request.
		answer(verifyResponse("APP_IS_VALID", "another-device"));
		assertRefusedWith("Refused: APP_IS_VALID");

		startHost();
		startCheck();
		// An answer to an unknown request still shows the message from its ActionDialog.
		answer("{\"responseId\":4096,\"responseMap\":{\"ActionDialog\":\"{\\\"message\\\":\\\"Unknown request\\\"}\"}}");
		assertRefusedWith("Unknown request");

		startHost();
		startCheck();
		// An answer that is not JSON gives a fixed message of the library's own.
		answer("this is no JSON");
		assertRefusedWith("This copy of the game could not be checked.");
	}

	@Test
	public void requestsAreCheckedOneAtATime() throws Exception
	{
		startCheck();
		// An activity of another class, checked while the first check is still open, sends no
		// request of its own.
		Activity second = Robolectric.buildActivity(ListActivity.class).setup().get();
		LorriviaDrmInspector.isValidActivity(second);
		LorriviaDrmInspector.isValidActivity(activity);
		assertEquals(1, requests(DRMRequest.DRM_REQUEST_SERVICE_AVAILABLE));

		answer("{\"responseId\":1}");
		answer(verifyResponse("APP_IS_VALID", "a1b2c3d4e5f60718"));
		assertEquals(1, requests(DRMRequest.DRM_REQUEST_SERVICE_AVAILABLE));
		// Ending the first check neither finishes nor re-checks the waiting activity.
		assertFalse(second.isFinishing());

		// After a check has ended, a new call starts a new request.
		LorriviaDrmInspector.isValidActivity(second);
		assertEquals(2, requests(DRMRequest.DRM_REQUEST_SERVICE_AVAILABLE));
	}
}
