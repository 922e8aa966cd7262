package com.evsavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evsavex.android.Dpad;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
	/**
	 * StringsLoader takes a path, so the text is written to a temporary file.
	 */
	private static String file(String text) throws Exception
	{
		File file = File.createTempFile("strings", ".xml");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void stringsLoaderReadsNamedStrings() throws Exception
	{
		StringsLoader strings = new StringsLoader(file(
			"<resources><string name=\"game_name\">Samurai Shodown II</string><string name=\"empty\"></string></resources>"));
		assertEquals("Samurai Shodown II", strings.getString("game_name"));
		// Empty, missing, unreadable and malformed input all give the same "Error loading " text.
		assertEquals("Error loading ", strings.getString("empty"));
		assertEquals("Error loading ", strings.getString("missing"));
	}

	@Test
	public void stringsLoaderWithoutAFileOrWithABadOne() throws Exception
	{
		assertEquals("Error loading ", new StringsLoader("/no/such/strings.xml").getString("game_name"));
		assertEquals("Error loading ", new StringsLoader(file("<resources><string name=")).getString("game_name"));
	}

	/**
	 * One pointer, one axis set. Setting the device on the shadow lets the event report the pad
	 * and its ranges.
	 */
	private static MotionEvent motion(InputDevice device, int axis, float value)
	{
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(axis, value);
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
			new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
			0, 0, 1, 1, device.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(event).setDevice(device);
		return event;
	}

	@Test
	public void dpadTellsTheAskedDirection()
	{
		// Both stick axes span -1 to 1 with a flat of 0.1.
		InputDevice pad = new InputDevice.Builder().setId(3).setSources(InputDevice.SOURCE_JOYSTICK)
			.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
			.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
		Dpad dpad = new Dpad();
		KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(dpad.hasInput(left, KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(dpad.hasInput(left, KeyEvent.KEYCODE_DPAD_RIGHT));

		// Hat down counts at once. A stick at -0.8 counts as up, while 0.4 does not count as
		// right, so the stick threshold lies above 0.4 and at most 0.8.
		assertTrue(dpad.hasInput(motion(pad, MotionEvent.AXIS_HAT_Y, 1), KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(dpad.hasInput(motion(pad, MotionEvent.AXIS_Y, -0.8f), KeyEvent.KEYCODE_DPAD_UP));
		assertFalse(dpad.hasInput(motion(pad, MotionEvent.AXIS_X, 0.4f), KeyEvent.KEYCODE_DPAD_RIGHT));

		// A joystick motion counts as a dpad device; a key event from SOURCE_DPAD does not.
		assertTrue(Dpad.isDpadDevice(motion(pad, MotionEvent.AXIS_X, 0)));
		left.setSource(InputDevice.SOURCE_DPAD);
		assertFalse(Dpad.isDpadDevice(left));
	}
}
