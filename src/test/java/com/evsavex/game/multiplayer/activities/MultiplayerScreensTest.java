package com.evsavex.game.multiplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.Engine;
import com.evsavex.neogeo.R;
import com.evsavex.neogeo.samsho2.SS2MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test starts with the game activity set up and the Bluetooth adapter switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerScreensTest
{
	private BluetoothAdapter adapter;

	@Before
	public void startGame()
	{
		// The game activity is launched first, and Engine.clear() runs after it, so engine calls
		// made during the launch never reach a test's assertions.
		Robolectric.buildActivity(SS2MainActivity.class).setup();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Switched on so the device list can start discovery, which the first test checks.
		adapter.enable();
		Engine.clear();
	}

	private BluetoothDevice device(String address, String name)
	{
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	@Test
	public void deviceListShowsTheLobbyPeersAndReturnsThePickedAddress()
	{
		// Only names with an "@" are listed, shown up to the first "@": "Rival@..." appears as
		// "Rival" and "Headset" is left out. Bonded peers come before found ones.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
			device("AA:AA:AA:AA:AA:01", "Rival@@@0123456789abcdef0123456789abcdef"),
			device("AA:AA:AA:AA:AA:02", "Headset"))));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertTrue(adapter.isDiscovering());
		// A found device arrives by broadcast, and idling the main looper delivers it before the
		// list is read.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
			.putExtra(BluetoothDevice.EXTRA_DEVICE, device("AA:AA:AA:AA:AA:03", "Older@1234")));
		shadowOf(Looper.getMainLooper()).idle();

		ListView devices = (ListView) list.findViewById(R.id.devices);
		assertEquals("Choose your opponent", list.getTitle());
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("Rival", devices.getAdapter().getItem(0));
		assertEquals("Older", devices.getAdapter().getItem(1));

		// Picking the found peer ends discovery and returns its address, not its shown name.
		shadowOf(devices).performItemClick(1);
		assertTrue(list.isFinishing());
		assertFalse(adapter.isDiscovering());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("AA:AA:AA:AA:AA:03", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void deviceListBackReturnsNothing()
	{
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	/**
	 * Every MPDialog screen carries the game name as its title. Its text view must hold the given
	 * text.
	 */
	private <T extends MPDialog> T screen(Class<T> type, int title, String text)
	{
		T screen = Robolectric.buildActivity(type).setup().get();
		assertEquals("Samurai Shodown II", screen.getTitle());
		assertEquals(text, ((TextView) screen.findViewById(title)).getText().toString());
		return screen;
	}

	/**
	 * Checks the label before clicking. Every button tested here finishes its screen.
	 */
	private static void click(Activity screen, int button, String text)
	{
		assertEquals(text, ((Button) screen.findViewById(button)).getText().toString());
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void screensShowTheirTextsAndSetTheirResults()
	{
		ConnectingActivity connecting = screen(ConnectingActivity.class, R.id.title_connecting, "Connecting…");
		click(connecting, R.id.button_cancel, "Cancel");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(connecting).getResultCode());

		DisconnectedAlert alert = screen(DisconnectedAlert.class, R.id.title_disconnected, "The other player has left.");
		click(alert, R.id.button_menu, "Menu");
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());

		DisconnectedDialog dialog = screen(DisconnectedDialog.class, R.id.title_disconnected, "The other player has left.");
		click(dialog, R.id.button_continue, "Continue");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		// A finished screen cannot be clicked again, so a fresh one is built to test the second
		// button.
		dialog = screen(DisconnectedDialog.class, R.id.title_disconnected, "The other player has left.");
		click(dialog, R.id.button_menu, "Menu");
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		WaitDialog wait = screen(WaitDialog.class, R.id.title_wait, "Waiting for the other player…");
		click(wait, R.id.button_disconnect, "Disconnect");
		assertEquals(Activity.RESULT_OK, shadowOf(wait).getResultCode());
	}

	@Test
	public void openScreensPingTheEngine()
	{
		// An open screen calls mpIdle on a timer, twice within the first second. After destroy,
		// another second adds no calls, so the timer stops with the screen.
		ActivityController<WaitDialog> wait = Robolectric.buildActivity(WaitDialog.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[mpIdle(), mpIdle()]", Engine.calls().toString());
		wait.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, Engine.calls().size());
	}
}
