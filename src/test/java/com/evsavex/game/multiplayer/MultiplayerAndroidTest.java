package com.evsavex.game.multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.evsavex.Engine;
import com.evsavex.game.multiplayer.activities.ConnectingActivity;
import com.evsavex.game.multiplayer.activities.DeviceListActivity;
import com.evsavex.game.multiplayer.activities.DisconnectedAlert;
import com.evsavex.neogeo.samsho2.SS2MainActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerAndroidTest
{
	private static final String RIVAL_ADDRESS = "AA:BB:CC:DD:EE:FF";
	private static final String RIVAL_NAME = "Rival@@@0123456789abcdef0123456789abcdef";
	private static final UUID GAME_UUID = UUID.fromString("62466ae0-95ca-11e1-b0c4-0800200c9a6e");

	private MultiplayerAndroid mp;
	private SS2MainActivity activity;
	private BluetoothAdapter adapter;
	private BluetoothDevice rival;

	@Before
	public void startGame() throws Exception
	{
		// The private static singleton is replaced by reflection, so no sockets or threads carry
		// over from an earlier test.
		Field instance = MultiplayerAndroid.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Constructor<MultiplayerAndroid> constructor = MultiplayerAndroid.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		instance.set(null, constructor.newInstance());
		mp = MultiplayerAndroid.Singleton();

		adapter = BluetoothAdapter.getDefaultAdapter();
		// This name carries an old suffix. The lobby test expects it to be replaced by "@@@" plus
		// 32 hex digits.
		adapter.setName("Samurai@old-session");
		shadowOf(adapter).setAddress("00:11:22:33:44:55");
		rival = adapter.getRemoteDevice(RIVAL_ADDRESS);
		shadowOf(rival).setName(RIVAL_NAME);
		// Robolectric's outgoing sockets do not know their device
		ReflectionHelpers.setField(rival.createRfcommSocketToServiceRecord(GAME_UUID), "mDevice", rival);

		activity = Robolectric.buildActivity(SS2MainActivity.class).setup().get();
		Engine.clear();
	}

	/** The engine calls from its own thread */
	private static void engine(Runnable call) throws InterruptedException
	{
		// The join makes the call finish before the test goes on. Anything it posts to the main
		// looper still needs idle().
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(String call) throws InterruptedException
	{
		// Connection and reading happen on background threads. This polls for up to 100×50 ms,
		// about 5 s, and then fails with the recorded calls.
		for (int i = 0; i < 100 && Engine.calls().stream().noneMatch(c -> c.startsWith(call)); i++)
			Thread.sleep(50);
		assertTrue(call + " in " + Engine.calls(), Engine.calls().stream().anyMatch(c -> c.startsWith(call)));
	}

	private IntentForResult nextForResult()
	{
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Opens the lobby with Bluetooth off, and says yes to both requests: the device list comes next */
	private IntentForResult lobby() throws InterruptedException
	{
		engine(mp::ShowLobby);
		IntentForResult enable = nextForResult();
		// The shadow adapter is switched on by hand before OK is reported, so the next step finds
		// Bluetooth on.
		adapter.enable();
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		IntentForResult discoverable = nextForResult();
		shadowOf(activity).receiveResult(discoverable.intent, Activity.RESULT_OK, null);
		return nextForResult();
	}

	private BluetoothServerSocket serverSocket() throws Exception
	{
		Field field = MultiplayerAndroid.class.getDeclaredField("mServerSocket");
		field.setAccessible(true);
		return (BluetoothServerSocket) field.get(mp);
	}

	/** Picks the rival in the device list; returns the socket connecting to it */
	private BluetoothSocket pickRival(IntentForResult deviceList) throws Exception
	{
		Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, RIVAL_ADDRESS);
		shadowOf(activity).receiveResult(deviceList.intent, Activity.RESULT_OK, picked);
		return rival.createRfcommSocketToServiceRecord(GAME_UUID);
	}

	private BluetoothSocket connect() throws Exception
	{
		BluetoothSocket socket = pickRival(lobby());
		waitFor("mpConnectedToPeer");
		// Cleared after connecting, so the data tests see only their own calls.
		Engine.clear();
		return socket;
	}

	private static byte[] read(BluetoothSocket socket, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		// This returns the bytes the game wrote to the socket.
		new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(bytes);
		return bytes;
	}

	// Lobby

	@Test
	public void lobbyRenamesTheAdapterAsksForBluetoothAndListsDevices() throws Exception
	{
		IntentForResult deviceList = lobby();
		assertTrue(adapter.getName(), adapter.getName().matches("Samurai@@@[0-9a-f]{32}"));
		assertEquals(DeviceListActivity.class.getName(), deviceList.intent.getComponent().getClassName());
		// The device list, the enable request and the discoverable request each use their own
		// request code.
		assertEquals(32769, deviceList.requestCode);
		assertNotNull(serverSocket());
	}

	@Test
	public void lobbyRequestsAndRefusals() throws Exception
	{
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		engine(mp::ShowLobby);
		// Without Bluetooth support, the lobby requests nothing.
		assertNull(nextForResult());
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);

		engine(mp::ShowLobby);
		IntentForResult enable = nextForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(32770, enable.requestCode);
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		// Refusing to enable Bluetooth is reported to the engine as a failure.
		assertEquals("[mpFailure()]", Engine.calls().toString());

		adapter.enable();
		engine(mp::ShowLobby);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, nextForResult().intent.getAction());

		// When the adapter is already discoverable, the lobby goes straight to the device list.
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		engine(mp::ShowLobby);
		assertEquals(DeviceListActivity.class.getName(), nextForResult().intent.getComponent().getClassName());
	}

	@Test
	public void lobbyOnAndroid10AsksForLocationWithoutBlockingTheMainThread() throws Exception
	{
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The restore sits in finally so a throwing call cannot leave SDK_INT lowered. The call
		// runs on the test thread to show it does not block.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
		try
		{
			mp.ShowLobby();
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextForResult().intent.getAction());
		// On SDK 29 with GPS off, the location settings screen follows the enable request.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextForResult().intent.getAction());
	}

	@Test
	public void deviceListClosedWithoutAPickIsAFailure() throws Exception
	{
		shadowOf(activity).receiveResult(lobby().intent, Activity.RESULT_CANCELED, null);
		assertEquals("[mpFailure()]", Engine.calls().toString());
	}

	private static int listenThreads()
	{
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getSimpleName().equals("ListenThread"))
				count++;
		return count;
	}

	@Test
	public void aLobbyOpenedAgainListensOnceAndConnectingClosesTheServerSocket() throws Exception
	{
		int before = listenThreads();
		shadowOf(activity).receiveResult(lobby().intent, Activity.RESULT_CANCELED, null);
		engine(mp::ShowLobby);
		// Bluetooth is already on, so the first request this time is the discoverable one.
		shadowOf(activity).receiveResult(nextForResult().intent, Activity.RESULT_OK, null);
		IntentForResult deviceList = nextForResult();
		// Opening the lobby twice must add only one listening thread.
		assertEquals(before + 1, listenThreads());

		BluetoothServerSocket server = serverSocket();
		pickRival(deviceList);
		waitFor("mpConnectedToPeer");
		// Once a connection is made, the server socket is closed.
		assertEquals("Socket closed", assertThrows(IOException.class, () -> server.accept(1)).getMessage());
	}

	// Connecting

	@Test
	public void pickedDeviceConnectsAndTheEngineHearsOfThePeer() throws Exception
	{
		IntentForResult deviceList = lobby();
		Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, RIVAL_ADDRESS);
		shadowOf(activity).receiveResult(deviceList.intent, Activity.RESULT_OK, picked);
		IntentForResult connecting = nextForResult();
		assertEquals(ConnectingActivity.class.getName(), connecting.intent.getComponent().getClassName());
		waitFor("mpConnectedToPeer");

		// The side whose adapter name hashes higher takes role 2. The other side takes role 1.
		int role = adapter.getName().hashCode() >= RIVAL_NAME.hashCode() ? 2 : 1;
		assertEquals("[mpConnectedToPeer(" + RIVAL_NAME + ", " + RIVAL_ADDRESS.hashCode() + ", "
			+ "00:11:22:33:44:55".hashCode() + ", " + role + ")]", Engine.calls().toString());
		assertFalse(adapter.isDiscovering());
	}

	@Test
	public void cancelWhileConnectingGoesBackToTheLobby() throws Exception
	{
		// The socket is closed in advance so the connect attempt cannot succeed.
		rival.createRfcommSocketToServiceRecord(GAME_UUID).close();
		pickRival(lobby());
		// This waits for the connect attempt to finish before the connecting screen is cancelled.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getSimpleName().equals("ConnectThread"))
				thread.join(5000);
		IntentForResult connecting = nextForResult();
		shadowOf(activity).receiveResult(connecting.intent, Activity.RESULT_CANCELED, null);
		// Cancelling goes back to the discoverable request and makes no engine call.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, nextForResult().intent.getAction());
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void aPeerConnectingToUsIsAcceptedAndASecondConnectionClosed() throws Exception
	{
		lobby();
		BluetoothSocket accepted = shadowOf(serverSocket()).deviceConnected(rival);
		waitFor("mpConnectedToPeer(" + RIVAL_NAME);
		assertTrue(accepted.isConnected());

		BluetoothDevice late = adapter.getRemoteDevice("11:22:33:44:55:66");
		BluetoothSocket second = late.createRfcommSocketToServiceRecord(GAME_UUID);
		second.connect();
		// A second connection while one is open is closed, and the first stays up.
		mp.ConnectedToPeer(second);
		assertFalse(second.isConnected());
		assertTrue(accepted.isConnected());
	}

	// Data

	@Test
	public void sentDataCarriesItsLength() throws Exception
	{
		BluetoothSocket socket = connect();
		// The first two bytes of the array are room for the length. They are overwritten with the
		// payload length as two bytes, low byte first. For example, 5 bytes give {3, 0}.
		mp.SendReliableData(new byte[] { 0, 0, 'h', 'i', '!' });
		mp.SendUnreliableData(new byte[] { 9, 9, 'x' });
		assertArrayEquals(new byte[] { 3, 0, 'h', 'i', '!', 1, 0, 'x' }, read(socket, 8));

		engine(() -> mp.Disconnect(true));
		// Disconnect(true) writes 0xffff as the leaving marker, then closes the socket.
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xff }, read(socket, 2));
		assertFalse(socket.isConnected());
	}

	@Test
	public void ggpoPacketsAreQueuedAndOthersGoToTheEngine() throws Exception
	{
		BluetoothSocket socket = connect();
		OutputStream peer = shadowOf(socket).getInputStreamFeeder();
		// Frames whose payload starts with "ggpo" are queued without the tag. For example,
		// {6,0,g,g,p,o,1,2} is queued as {2,0,1,2}.
		peer.write(new byte[] { 6, 0, 'g', 'g', 'p', 'o', 1, 2 });
		peer.write(new byte[] { 5, 0, 'g', 'g', 'p', 'o', 3 });
		peer.write(new byte[] { 1, 0, 'g' });
		peer.write(new byte[] { 5, 0, 'h', 'e', 'l', 'l', 'o' });
		peer.flush();
		// This waits for the last frame, so all the earlier frames have been handled too.
		waitFor("mpReceiveMiscData(68");
		// Other frames go to the engine as hex together with their length.
		assertEquals("[mpReceiveMiscData(67, 1), mpReceiveMiscData(68656c6c6f, 5)]", Engine.calls().toString());

		byte[] packets = new byte[64];
		// FetchPackets copies out all the queued bytes (4+3=7) and empties the queue.
		assertEquals(7, mp.FetchPackets(packets));
		assertArrayEquals(new byte[] { 2, 0, 1, 2, 1, 0, 3 }, java.util.Arrays.copyOf(packets, 7));
		assertEquals(0, mp.FetchPackets(packets));
	}

	@Test
	public void thePeerLeavingIsReported() throws Exception
	{
		BluetoothSocket socket = connect();
		// A 0xffff frame from the peer means it left. The socket is then closed.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] { (byte) 0xff, (byte) 0xff });
		waitFor("mpDisconnected");
		assertFalse(socket.isConnected());
		assertEquals("[mpDisconnected()]", Engine.calls().toString());
	}

	@Test
	public void shortReadAndOversizedLengthAreDisconnections() throws Exception
	{
		BluetoothSocket socket = connect();
		OutputStream peer = shadowOf(socket).getInputStreamFeeder();
		// The length says 5 bytes but only 1 arrives before the stream ends, which counts as a
		// disconnection.
		peer.write(new byte[] { 5, 0, 'a' });
		peer.close();
		waitFor("mpDisconnected");
		assertFalse(socket.isConnected());

		Engine.clear();
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
		shadowOf(other).setName("Other@@@42");
		engine(mp::ShowLobby);
		BluetoothSocket accepted = shadowOf(serverSocket()).deviceConnected(other);
		waitFor("mpConnectedToPeer(Other");
		// Low byte first, this length is 0x2000, which is rejected as oversized.
		shadowOf(accepted).getInputStreamFeeder().write(new byte[] { 0, 0x20 });
		waitFor("mpDisconnected");
	}

	// Dialogs and screens

	@Test
	public void waitDialogDisconnectsAndFollowsTheActivity() throws Exception
	{
		connect();
		engine(mp::ShowWaitDialog);
		idle();
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Waiting for the other player…", shadowOf(wait).getMessage());

		// A new activity takes over the open wait dialog. The old dialog is hidden and a new one
		// is shown.
		Robolectric.buildActivity(SS2MainActivity.class).setup();
		Engine.clear();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(wait, again);
		assertFalse(wait.isShowing());
		assertTrue(again.isShowing());

		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[mpDisconnected()]", Engine.calls().toString());
		engine(mp::HideWaitDialog);
		idle();
		assertFalse(again.isShowing());
	}

	@Test
	public void disconnectDialogsLeadToTheEngine() throws Exception
	{
		engine(mp::ShowDisconnectDialog);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The other player has left.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		engine(mp::ShowDisconnectDialog);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		engine(mp::ShowFGDisconnectDialog);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The argument is a string resource name. Its text becomes the message.
		engine(() -> mp.ShowCustomDisconnectDialog("title_wait"));
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Waiting for the other player…", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Positive on the disconnect dialog hides it. Every negative button leads to mpExit.
		assertEquals("[mpHideDisconnectDialog(), mpExit(), mpExit(), mpExit()]", Engine.calls().toString());
	}

	@Test
	public void disconnectAlertMenuLeadsToExit() throws Exception
	{
		engine(mp::ShowDisconnectAlert);
		IntentForResult alert = nextForResult();
		DisconnectedAlert screen = Robolectric.buildActivity(DisconnectedAlert.class, alert.intent).setup().get();
		screen.findViewById(com.evsavex.neogeo.R.id.button_menu).performClick();
		assertTrue(screen.isFinishing());
		// The alert's own result code is handed back to the game, which exits.
		shadowOf(activity).receiveResult(alert.intent, shadowOf(screen).getResultCode(), null);
		assertEquals("[mpExit()]", Engine.calls().toString());
	}

	// Cleanup

	@Test
	public void cleanupClosesTheConnectionAndStopsTheScan() throws Exception
	{
		BluetoothSocket socket = connect();
		// Cleanup must close the connection and also stop a running scan.
		adapter.startDiscovery();
		engine(mp::Cleanup);
		assertFalse(socket.isConnected());
		assertFalse(adapter.isDiscovering());
	}
}
