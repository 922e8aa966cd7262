/*
 * Extends the Cocos2d-x GL surface view so that Android key and generic motion events become
 * native calls tagged with a device type and a player number. Key events are remapped for Alt,
 * filtered for repeats and then checked against a fixed whitelist in processKeyDown and
 * processKeyUp. Hat axes, and stick axes when configured, become synthetic D-pad presses and
 * releases, tracked per player in DPadList. The left-stick position is forwarded as motion only
 * when it changes. Each forward goes through queueEvent, so the native calls, and the device and
 * player lookups inside them, run on the GL thread.
 */
package com.evsavex.game.base.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evsavex.game.base.activities.DEMainActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import tv.ouya.console.api.OuyaController;

public class DEGLSurfaceView extends Cocos2dxGLSurfaceView {
	
	/**
	 * This equals the length of DPadList. Motion handlers drop any player number outside 0..3.
	 */
	static final int MAX_GAMEPADS = 4;
	/**
	 * These device-type codes are sent to native code as deviceID; guessDevice here yields only
	 * UNKNOWN or SAMSUNG.
	 */
	public static final int DEVICE_ID_UNKNOWN = -1;
	public static final int DEVICE_ID_TOUCH = 1;
	public static final int DEVICE_ID_XPERIA = 2;
	public static final int DEVICE_ID_MOGA = 3;
	public static final int DEVICE_ID_GOOGLE = 4;
	public static final int DEVICE_ID_SAMSUNG = 5;
	public static final int DEVICE_ID_MOJO = 6;
	public static final int DEVICE_ID_IOS = 7;
	public static final int DEVICE_ID_GAMESTICK = 8;
	public static final int DEVICE_ID_OUYA = 9;
	public static final int DEVICE_ID_SHIELD = 10;
	public static final int DEVICE_ID_AMAZON_SBOX = 11;
	public static final int DEVICE_ID_ANDROID_TV = 12;
	public static final int DEVICE_ID_FORGE = 13;

	/**
	 * Read once per instance; it keeps the HONEYCOMB_MR1 axis APIs from running on older systems.
	 */
	final int ANDROID_API_VERSION = Build.VERSION.SDK_INT;

	/**
	 * Per-player input state, so that only changes produce key or motion events.
	 */
	private class GamePad {
		public static final int MOTION_LEFT_THUMBSTICK = 1;
		public static final int MOTION_RIGHT_THUMBSTICK = 2;
		public static final int MOTION_TRIGGERS = 3;

		// thumbsticks, last values in motion event

		public float lTS_prevX=0;
		/**
		 * Together with lTS_prevX, this is the last left-stick position sent. Both start at 0, so
		 * a centred stick sends nothing until it moves.
		 */
		public float lTS_prevY=0;

		// dpad, same values as they are sent with the keyevent
		public boolean dPAD_LEFT= false;
		/**
		 * These four flags record which synthetic D-pad directions are held, so each press or
		 * release is sent once per transition.
		 */
		public boolean dPAD_RIGHT=false;
		public boolean dPAD_UP=false;
		public boolean dPAD_DOWN=false;
	};

	/**
	 * The array is indexed by player number from getPlayerFromDeviceID.
	 */
	private GamePad[] DPadList = {new GamePad(), new GamePad(), new GamePad(), new GamePad()};

	/**
	 * The native functions take deviceID before keyCode; the DE_Handle wrappers below reorder
	 * their arguments to match.
	 */
	native private static boolean nativeOnKeyDown(int deviceID, int keyCode, int playerNumber);
	native private static boolean nativeOnKeyUp(int deviceID,  int keyCode, int playerNumber);
	native private static boolean nativeProcessMotion(int DeviceID,  int motionAction, float X, float Y, int playerNumber);

	// Wrapper functions forwarding the events to the native side
	final private void DE_HandleKeyDown(final int keyCode, final int deviceID, final int playerNumber) {
		nativeOnKeyDown(deviceID,  keyCode, playerNumber);
	}
		 
	final private void DE_HandleKeyUp(final int keyCode, final int deviceID, final int playerNumber) {
		nativeOnKeyUp(deviceID, keyCode, playerNumber);
	}

	final private void DE_HandleMotion(final int motionID, final int deviceID, final float X, final float Y, final int playerNumber) {
		nativeProcessMotion(deviceID, motionID, X, Y, playerNumber);
	}

	public DEGLSurfaceView(Context context) {
		super(context);
	}	
		
	/*
	 * Register and process key input event
	 * @see android.opengl.GLSurfaceView#onKeyDown(int, android.view.KeyEvent)
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a null event, device -1 is used. A non-zero repeat count on a whitelisted key is
		// consumed without forwarding. Other repeats fall through to super. The whitelist check
		// uses the raw keyCode, not the remapped one.
		boolean handled = false;

		if (event == null)
			handled = processKeyDown (keyCode, -1);
		else {
			// Alt+Back arrives here as KEYCODE_0.
			int internalCode = getXPERIAKeyCode(keyCode, event);

			if (event.getRepeatCount() == 0) {
				handled = processKeyDown (internalCode, event.getDeviceId());
			} else if (validKeyCode (keyCode)) {
				// ignore key repeats
				return true;
			}
		}
		
		// Keys outside the whitelist return false from processKeyDown, so the base view still
		// handles them.
		if (!handled)
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}


	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Defaults to true, so joystick ACTION_MOVE events are consumed here and never reach
		// super.
		boolean handled = true;

		// Check that the event came from a joystick or gamepad since a generic
		// motion event can be any touch event, mouse move, trackball change, etc.
		if (event == null) {
			handled = super.onGenericMotionEvent(event);
		} else if ((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
			processDPadMotion (event, false);
			handled = super.onGenericMotionEvent(event);
		} else if (
				((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) &&
				(event.getAction() == MotionEvent.ACTION_MOVE)) {

			// Hat input wins over stick input in the same event.
			if (hasDPADInput (event)) {
				processDPadMotion (event, false);
			} else {
				// Chooses the stick path: analog motion plus a hat release, or the stick read as a
				// digital D-pad that reacts only to axis values of exactly ±1.
				if (!DEMainActivity.mProcessMotionAsKey) {
					processDPadMotion (event, false);	// releases a hat direction held before
					processJoystickInput (event, -1);
				} else
					processDPadMotion (event, true);
			}
		} else {
			 handled = super.onGenericMotionEvent(event);
		}

		return handled;
	}


	/*
	 * Register and process key output event
	 * @see android.opengl.GLSurfaceView#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		// This mirrors onKeyDown, with the same Alt remap and the same repeat handling.
		boolean handled = false;
		
		if (event == null)
			handled = processKeyUp (keyCode, -1);
		else {
			int internalCode = getXPERIAKeyCode (keyCode, event);

			if (event.getRepeatCount() == 0) {
				handled = processKeyUp ( internalCode, event.getDeviceId());
			} else if (validKeyCode (keyCode)) {
				// ignore key repeats
				return true;
			} 
		}
		
		if (!handled)
			handled = super.onKeyUp(keyCode, event);

		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The game is paused natively after the GL view has paused.
		DEMainActivity.nativePauseGame();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/*
	 *  Remap the back and 0 keys to the 0 key when pressed together with Alt.
	 */
	private final int getXPERIAKeyCode (int keycode, KeyEvent event) {
		// Example: Back with Alt held returns KEYCODE_0, and 0 with Alt stays 0. Every other key
		// code is returned unchanged.
		boolean bAlt = false;

		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				bAlt = event.isAltPressed();
				break;
			case KeyEvent.KEYCODE_0:
				bAlt = event.isAltPressed();
				break;
		}

		if (bAlt)
			keycode = KeyEvent.KEYCODE_0;		

		return keycode;
	}
	
	private boolean validKeyCode (int keyCode) {
		// This is the same key set that processKeyDown and processKeyUp accept. It is used only to
		// swallow repeats.
		boolean bValid = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_C:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:

			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:

			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_R2:
			
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_BUTTON_START:

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_0:
				break;
			default:
				bValid = false;
				break;
		}

		return bValid;
	}

	// Whether the hat axes report D-pad input
	private boolean hasDPADInput (MotionEvent event) {
		float   dix = event.getAxisValue (MotionEvent.AXIS_HAT_X);
		float   diy = event.getAxisValue (MotionEvent.AXIS_HAT_Y);

		// A hat counts as pressed beyond half deflection on either axis.
		return (Math.abs(dix)>0.5f) || (Math.abs(diy)>0.5f);
	}

	// Combined processing of Dpad motion data
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	private void processDPadMotion (MotionEvent event, boolean bFromInputDevice) {
		// Before API 12, or with no event, nothing happens.
		if ((event == null) || (ANDROID_API_VERSION < Build.VERSION_CODES.HONEYCOMB_MR1))
			return;

		InputDevice dev;
		float   dix;
		float   diy;
		boolean proc;

		int deviceID = event.getDeviceId();
		int playerNumber = getPlayerFromDeviceID (deviceID);

		// Players outside 0..3 have no DPadList entry, so their input is ignored.
		if (playerNumber < 0 || playerNumber >= MAX_GAMEPADS)
			return;// MAX GAMEPADS reached

		if (bFromInputDevice) {
			dev = event.getDevice();
			if (dev == null)
				return;
			
			// In stick mode the dead zone is applied first, so a small drift reads as 0 and
			// releases both directions.
			dix = getCenteredAxis(event, dev, MotionEvent.AXIS_X, -1);
			diy = getCenteredAxis(event, dev, MotionEvent.AXIS_Y, -1);
		}
		else {
			dix = event.getAxisValue (MotionEvent.AXIS_HAT_X);
			diy = event.getAxisValue (MotionEvent.AXIS_HAT_Y);
		}

		// Example: dix = -1 releases RIGHT if it was held and presses LEFT if it was not. dix = 1
		// does the reverse. Only exact ±1 presses a direction.
		if (Float.compare (dix, -1) == 0) {
			if (DPadList[playerNumber].dPAD_RIGHT) {
				DPadList[playerNumber].dPAD_RIGHT = false;
				processKeyUp (KeyEvent.KEYCODE_DPAD_RIGHT, deviceID);
			}
			if (!DPadList[playerNumber].dPAD_LEFT) {
				DPadList[playerNumber].dPAD_LEFT = true;
				processKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, deviceID);
			}
		} else {
			if (Float.compare (dix, 1) == 0) {
				if (DPadList[playerNumber].dPAD_LEFT) {
					DPadList[playerNumber].dPAD_LEFT = false;
					processKeyUp (KeyEvent.KEYCODE_DPAD_LEFT, deviceID);
				}
				if (!DPadList[playerNumber].dPAD_RIGHT) {
					DPadList[playerNumber].dPAD_RIGHT = true;
					processKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, deviceID);
				}
			} else {
				// Strictly between -1 and 1 releases both directions. Values outside that range,
				// or NaN, change nothing.
				proc = Float.compare (dix, 1) < 0;
				proc = proc && (Float.compare (dix, -1) > 0);

				if (proc) {
					if (DPadList[playerNumber].dPAD_RIGHT) {
						DPadList[playerNumber].dPAD_RIGHT = false;
						processKeyUp (KeyEvent.KEYCODE_DPAD_RIGHT, deviceID);
					}
					if (DPadList[playerNumber].dPAD_LEFT) {
						DPadList[playerNumber].dPAD_LEFT = false;
						processKeyUp (KeyEvent.KEYCODE_DPAD_LEFT, deviceID);
					}
				}
			}
		}

		// Negative Y is up on Android axes, so -1 presses UP and 1 presses DOWN.
		if (Float.compare (diy, -1) == 0) {
			if (DPadList[playerNumber].dPAD_DOWN) {
				DPadList[playerNumber].dPAD_DOWN = false;
				processKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, deviceID);
			}

			if (!DPadList[playerNumber].dPAD_UP) {
				DPadList[playerNumber].dPAD_UP = true;
				processKeyDown(KeyEvent.KEYCODE_DPAD_UP, deviceID);
			}

		} else
			if (Float.compare (diy, 1) == 0) {
				if (DPadList[playerNumber].dPAD_UP) {
					DPadList[playerNumber].dPAD_UP = false;
					processKeyUp(KeyEvent.KEYCODE_DPAD_UP, deviceID);
				}

				if (!DPadList[playerNumber].dPAD_DOWN) {
					DPadList[playerNumber].dPAD_DOWN = true;
					processKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, deviceID);
				}
			} 
			else {
				proc = Float.compare (diy, 1) < 0;
				proc = proc && (Float.compare (diy, -1) > 0);

				if (proc) {
					if (DPadList[playerNumber].dPAD_DOWN) {
						DPadList[playerNumber].dPAD_DOWN = false;
						processKeyUp (KeyEvent.KEYCODE_DPAD_DOWN, deviceID);
					}
					if (DPadList[playerNumber].dPAD_UP) {
						DPadList[playerNumber].dPAD_UP = false;
						processKeyUp (KeyEvent.KEYCODE_DPAD_UP, deviceID);
					}
				}
			}
	}
	
	// Sends the left thumbstick position when it changed
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	private void processJoystickInput(MotionEvent event, int historyPos) {
		// A historyPos below 0 reads the current sample; a value of 0 or more reads that
		// historical sample.
		if ((event == null) || (ANDROID_API_VERSION < Build.VERSION_CODES.HONEYCOMB_MR1))
			return;

		int deviceID = event.getDeviceId();
		int playerNumber = getPlayerFromDeviceID (deviceID);

		if (playerNumber < 0 || playerNumber >= MAX_GAMEPADS)
			return;// MAX GAMEPADS reached

		InputDevice dev = event.getDevice();
		if (dev == null)
			return;
		
		float   lTSX = getCenteredAxis(event, dev, MotionEvent.AXIS_X, historyPos);
		float   lTSY = getCenteredAxis(event, dev, MotionEvent.AXIS_Y, historyPos);

		// Exact float comparison. Example: previous (0,0) and new (0.4,0) sends motion and stores
		// (0.4,0); an identical reading sends nothing.
		if ((DPadList[playerNumber].lTS_prevX != lTSX) ||
				(DPadList[playerNumber].lTS_prevY != lTSY)) {
			processMotion (GamePad.MOTION_LEFT_THUMBSTICK, deviceID, lTSX, lTSY);

			DPadList[playerNumber].lTS_prevX = lTSX;
			DPadList[playerNumber].lTS_prevY = lTSY;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	private final float getCenteredAxis( MotionEvent event, InputDevice device, int axis, int historyPos) {
		// Returns 0 when the device has no range for this axis or source, or when |value| is at or
		// below the flat zone. Example: with flat 0.1, a value of 0.05 returns 0 and 0.3 returns
		// 0.3.
		final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());

		if (range != null) {
			final float flat = range.getFlat();
			final float value = historyPos < 0 ? event.getAxisValue(axis): event.getHistoricalAxisValue(axis, historyPos);

			if (Math.abs(value) > flat) {
				return value;
			}
		}

		return 0;
	}

	
	// Combined processing of Key Input, used by onKeyDown, onKeyUp and also ProcessDPadMotion
	public boolean processKeyDown (int keyCode, int DeviceID) {
		// Whitelisted keys are queued to native code and reported consumed; any other key returns
		// false so the caller can fall back.
		boolean bConsume = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:

			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_C:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:

			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_R2:
			
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_BUTTON_START:
				
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_0:
				internKeyDown (keyCode, DeviceID);
				break;

			default:
				bConsume = false;
		}

		return bConsume;
	}


	/**
	 * This mirrors processKeyDown for releases, with the same key set.
	 */
	public boolean processKeyUp (int keyCode, int DeviceID) {
		boolean bConsume = true;
				
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:

			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_C:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:

			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_R2:
			
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_BUTTON_START:
				
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_0:
				internKeyUp (keyCode, DeviceID);
				break;
				
			default:
				bConsume = false;
		}

		return bConsume;
	}

	/* the InputDevice ID identifies the device (and player) the motion comes from */
	public boolean processMotion (final int motionID, final int DeviceID, final float X, final float Y) {
		// Y is negated before forwarding, so up becomes positive on the native side. The Runnable
		// is posted with queueEvent, and internMotion posts once more.
		boolean bConsume = true;
		
		switch (motionID) {
			case GamePad.MOTION_LEFT_THUMBSTICK:
			case GamePad.MOTION_RIGHT_THUMBSTICK:
			case GamePad.MOTION_TRIGGERS:
				queueEvent(new Runnable() {
					public void run() {
						internMotion (motionID, DeviceID, X, -Y);
					}
				});
				break;

			default:
				bConsume = false;
		}

		return bConsume;
	}

	private int getPlayerFromOuyaID (int DeviceID) {
		// Counts the joystick or gamepad devices listed before DeviceID. Example: ids [2,5,7]
		// where 2 and 5 are gamepads, with DeviceID 7, gives 2. An id that is not found gives 0.
		int index 		= 0;
		int DevIDCount = 0;

		int[] deviceIds = InputDevice.getDeviceIds();
		for (int devID : deviceIds) {
			if (devID == DeviceID) {
				index = DevIDCount;
				break;
			}

			InputDevice dev = InputDevice.getDevice (devID);
			if (dev != null) {
				int sources = dev.getSources();
				boolean bGamePad = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;

				if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) || bGamePad)
					DevIDCount++;
			}
		}

		return index;
	}

	@SuppressLint("NewApi")
	public int getPlayerFromDeviceID (int deviceID) {
		// The OUYA controller API is tried first, and -1 means it has no player for this device. A
		// device that cannot be found maps to player 0. A device that is neither joystick nor
		// gamepad keeps -1, which motion handlers drop and key handlers pass to native code.
		int playerNumber = OuyaController.getPlayerNumByDeviceId (deviceID);
		if (playerNumber == -1) {
			InputDevice device = InputDevice.getDevice(deviceID);
			if (device == null)
				return 0;

			int sources = device.getSources();
			boolean gamePad = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;

			if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) || gamePad) {
				try {
					// Where getControllerNumber is missing, NoSuchMethodError falls back to
					// counting devices by list position.
					playerNumber = device.getControllerNumber() - 1; // players numbered from 0
				} catch (NoSuchMethodError ex) {
					playerNumber = getPlayerFromOuyaID(deviceID);
				}
			}

		}

		return playerNumber;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int guessDevice(int deviceID) {
		// Only Samsung vendor 0x4e8 with product 0xa000 is recognised, and only on KitKat or
		// later; everything else is UNKNOWN.
		int guessDevice = DEVICE_ID_UNKNOWN;
		InputDevice dev = InputDevice.getDevice (deviceID);

		if (dev != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				int vendorID = dev.getVendorId();
				int productID = dev.getProductId();

				switch (vendorID) {
					case 0x4e8: // Samsung vendor id
						switch (productID) {
							case 0xa000:
								guessDevice = DEVICE_ID_SAMSUNG;
								break;
						}
						break;
				}
			}
		}

		return guessDevice;
	}
	
	private void internKeyDown (final int keyCode, final int deviceID) {
		// Runs on the GL thread. The device type and player are looked up when the Runnable runs,
		// not when the key arrives.
		queueEvent(new Runnable() {
			public void run() {
				DE_HandleKeyDown (keyCode, guessDevice(deviceID), getPlayerFromDeviceID (deviceID));
			}
		});
	}

	public void internKeyUp (final int keyCode, final int deviceID) {
		queueEvent(new Runnable() {
			public void run() {
				DE_HandleKeyUp (keyCode, guessDevice(deviceID), getPlayerFromDeviceID (deviceID));
			}
		});
	}

	/**
	 * The X and Y reaching here already carry the Y sign flip from processMotion.
	 */
	private void internMotion (final int motionID, final int deviceID, final float X, final float Y) {
		queueEvent(new Runnable() {
			public void run() {
				DE_HandleMotion (motionID, guessDevice(deviceID),  X, Y, getPlayerFromDeviceID (deviceID));
			}
		});
	}
}
