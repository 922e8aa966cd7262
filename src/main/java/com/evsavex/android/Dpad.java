package com.evsavex.android;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Maps gamepad motion or key events onto the four D-pad key codes; an axis counts only once it
 * passes signifiantValue.
 */
public class Dpad {
    int directionPressed = -1;// initialized to -1
    /**
     * Axis threshold, e.g. a hat or stick at 0.6 counts as pressed and one at 0.4 does not.
     */
    float signifiantValue = 0.5f;
    

    /**
     * Returns 0 when the device reports no range for the axis or the value lies within the flat
     * zone; historyPos below 0 reads the current sample.
     */
    private static float getCenteredAxis(final MotionEvent event, final InputDevice device, final int axis,
            final int historyPos) {
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());

        // A joystick at rest does not always report an absolute position of
        // (0,0). Use the getFlat() method to determine the range of values
        // bounding the joystick axis center.
        if (range != null) {
            final float flat = range.getFlat();
            final float value = historyPos < 0 ? event.getAxisValue(axis) : event
                    .getHistoricalAxisValue(axis, historyPos);

            // Ignore axis values that are within the 'flat' region of the
            // joystick axis center.
            // A joystick at rest does not always report an absolute position of
            // (0,0).
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

    /**
     * Up is negative Y and down is positive Y; any key code other than the four D-pad codes always
     * gives false.
     */
    private boolean hasAxisInput(float xaxis, float yaxis, int keyEvent) {
        boolean isExceeded = false;
        if (keyEvent == KeyEvent.KEYCODE_DPAD_LEFT)
            isExceeded = xaxis < -signifiantValue;
        else if (keyEvent == KeyEvent.KEYCODE_DPAD_RIGHT)
            isExceeded = xaxis > signifiantValue;
        else if (keyEvent == KeyEvent.KEYCODE_DPAD_UP)
            isExceeded = yaxis < -signifiantValue;
        else if (keyEvent == KeyEvent.KEYCODE_DPAD_DOWN)
            isExceeded = yaxis > signifiantValue;
        return isExceeded;

    }

    private boolean hasDPADInput(MotionEvent event, int keyEvent) {
        float xaxis = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float yaxis = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        return hasAxisInput(xaxis, yaxis, keyEvent);
    }

    /**
     * Each direction falls back from stick to hat to Z/RZ only while the earlier axis reads 0
     * after flat filtering, so the first axis that moves wins.
     */
    private boolean hasJoystickInput(MotionEvent event, int keyEvent) {
        InputDevice inputDevice = event.getDevice();
        float xaxis;
        float yaxis;
        xaxis = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_X, -1);
        if (xaxis == 0)
            xaxis = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_HAT_X, -1);
        if (xaxis == 0)
            xaxis = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Z, -1);

        yaxis = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Y, -1);
        if (yaxis == 0)
            yaxis = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_HAT_Y, -1);
        if (yaxis == 0)
            yaxis = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RZ, -1);

        return hasAxisInput(xaxis, yaxis, keyEvent);
    }

    public boolean hasInput(InputEvent event, int keyEvent) {
        boolean hasInput = false;
        if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            // Short-circuit: the joystick axes are read only when the hat axes do not match.
            hasInput = hasDPADInput(motionEvent, keyEvent) || hasJoystickInput(motionEvent, keyEvent);
        } else if (event instanceof KeyEvent) {
            KeyEvent keyEventReported = (KeyEvent) event;
            // A key event counts only on an exact key code match; other InputEvent types always
            // give false.
            if (keyEvent == keyEventReported.getKeyCode())
                hasInput = true;
        }

        return hasInput;
    }
    
    public static boolean isDpadDevice(InputEvent event) 
    {
        // True when the input source does not carry all directional pad source bits.
        return (event.getSource() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD;
    }
}
