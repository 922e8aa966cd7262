package com.evsavex.game.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evsavex.Engine;
import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.neogeo.samsho2.SS2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DEGLSurfaceViewTest
{
	private static final int SAMSUNG_PAD = 5, SECOND_PAD = 6, SIXTH_PAD = 7, UNKNOWN = 99;

	private SS2MainActivity activity;
	private DEGLSurfaceView view;

	@Before
	public void startGame()
	{
		activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();
		view = (DEGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Focus is requested so that keys sent through the activity reach the game view.
		view.requestFocus();
		InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
		shadowOf(inputManager).addInputDevice(pad(SAMSUNG_PAD, 1, 0x4e8, 0xa000));
		shadowOf(inputManager).addInputDevice(pad(SECOND_PAD, 2, 0, 0));
		shadowOf(inputManager).addInputDevice(pad(SIXTH_PAD, 6, 0, 0));
		// Setup already made native calls, so they are cleared before the test's own input.
		Engine.clear();
	}

	@After
	public void processMotionAsGame()
	{
		// mProcessMotionAsKey is static. The tests assume it starts true, so it is set back after
		// each test.
		DEMainActivity.mProcessMotionAsKey = true;
	}

	private static InputDevice pad(int id, int controllerNumber, int vendor, int product)
	{
		// Axes run from −1 to 1 with a flat of 0.1. Movement inside ±0.1 counts as rest.
		int sources = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_DPAD;
		return new InputDevice.Builder().setId(id).setName("pad " + id).setControllerNumber(controllerNumber)
			.setVendorId(vendor).setProductId(product).setSources(sources)
			.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
			.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
			.build();
	}

	private boolean key(int action, int keyCode, int repeat, int meta, int device)
	{
		long now = SystemClock.uptimeMillis();
		return activity.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, repeat, meta, device, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	private boolean motion(int device, int source, float x, float y, float hatX, float hatY)
	{
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
		coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
			new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
			0, 0, 1, 1, device, 0, source, 0);
		// This makes getDevice() return the registered pad, along with its controller number and
		// axis ranges.
		shadowOf(event).setDevice(InputDevice.getDevice(device));
		return view.onGenericMotionEvent(event);
	}

	@Test
	public void gameKeysReachTheEngineWithDeviceKindAndPlayer()
	{
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, SAMSUNG_PAD));
		assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, SAMSUNG_PAD));
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 0, 0, SECOND_PAD));
		// 96 and 108 are KEYCODE_BUTTON_A and KEYCODE_BUTTON_START. The first value is 5 for the
		// pad with vendor and product set and −1 for the others. The last value is the controller
		// number minus one (1→0, 2→1).
		assertEquals("[nativeOnKeyDown(5, 96, 0), nativeOnKeyUp(5, 96, 0), nativeOnKeyDown(-1, 108, 1)]",
			Engine.calls().toString());
	}

	@Test
	public void repeatsAreSwallowedOtherKeysGoOnAndAltMakesKeyZero()
	{
		// A repeat of a game key is consumed without an engine call. A non-game key returns false,
		// so it is passed on.
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1, 0, SAMSUNG_PAD));
		assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, SAMSUNG_PAD));
		assertTrue(Engine.calls().isEmpty());

		// With Alt held, both keys reach the engine as KEYCODE_0 (7). A device with no InputDevice
		// gives player 0.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON, UNKNOWN);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0, 0, KeyEvent.META_ALT_ON, UNKNOWN);
		assertEquals("[nativeOnKeyDown(-1, 7, 0), nativeOnKeyUp(-1, 7, 0)]", Engine.calls().toString());
	}

	@Test
	public void hatMotionPressesAndReleasesDirections()
	{
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0, 0, -1, 1);
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0, 0, 1, 1);
		motion(SECOND_PAD, InputDevice.SOURCE_DPAD, 0, 0, 0, 0);
		// Hat −1/+1 presses left (21) and down (20). Moving x to +1 releases left before it
		// presses right (22). A zero hat releases x before y.
		assertEquals("[nativeOnKeyDown(-1, 21, 1), nativeOnKeyDown(-1, 20, 1), "
			+ "nativeOnKeyUp(-1, 21, 1), nativeOnKeyDown(-1, 22, 1), "
			+ "nativeOnKeyUp(-1, 22, 1), nativeOnKeyUp(-1, 20, 1)]", Engine.calls().toString());

		Engine.clear();
		// Hat input turns into keys even when motion is not processed as keys.
		DEMainActivity.mProcessMotionAsKey = false;
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0, 0, -1, 0);
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0, 0, 0, 0);
		assertEquals("[nativeOnKeyDown(-1, 21, 1), nativeOnKeyUp(-1, 21, 1)]", Engine.calls().toString());
	}

	@Test
	public void joystickIsDpadForSS2AndThumbstickOtherwise()
	{
		// Here x 0.05 is inside the flat, so only up (19) is pressed.
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0.05f, -1, 0, 0);
		assertEquals("[nativeOnKeyDown(-1, 19, 1)]", Engine.calls().toString());

		// The stick is released first so the up key is let go before the switch.
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0, 0, 0, 0);
		Engine.clear();
		DEMainActivity.mProcessMotionAsKey = false;
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0.5f, -0.25f, 0, 0);
		motion(SECOND_PAD, InputDevice.SOURCE_JOYSTICK, 0.5f, -0.25f, 0, 0);
		// Y arrives negated (−0.25 gives 0.25). The second, identical event makes no call.
		assertEquals("[nativeProcessMotion(-1, 1, 0.50, 0.25, 1)]", Engine.calls().toString());
	}

	@Test
	public void playersPastTheLastGamepadAreIgnored()
	{
		// Controller number 6 produces nothing, whether motion is treated as keys or not.
		motion(SIXTH_PAD, InputDevice.SOURCE_JOYSTICK, 0, 0, -1, 0);
		DEMainActivity.mProcessMotionAsKey = false;
		motion(SIXTH_PAD, InputDevice.SOURCE_JOYSTICK, 1, 1, 0, 0);
		assertTrue(Engine.calls().isEmpty());
	}
}
