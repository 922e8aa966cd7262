/*
 * Runs a Bluetooth RFCOMM link between two devices for the native game layer, through one shared
 * instance. ShowLobby prepares the adapter and turns Bluetooth on, and BluetoothEnabled makes the
 * device discoverable. DiscoveryStarted then opens a server socket, starts a ListenThread and
 * shows the device list, and picking a device starts a ConnectThread. Whichever of the accept or
 * the outgoing connect finishes first calls ConnectedToPeer, which keeps that socket, closes the
 * others, tells native code the roles and starts a ReceiveThread. Every packet on the wire is a
 * 2-byte little-endian length followed by the payload; tagged packets are queued for FetchPackets
 * and the rest go straight to native code. Screens started for a result report back through
 * ActivityResult, which moves the lobby to its next step.
 */
package com.evsavex.game.multiplayer;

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
import android.util.Log;

import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.game.multiplayer.activities.ConnectingActivity;
import com.evsavex.game.multiplayer.activities.DeviceListActivity;
import com.evsavex.game.multiplayer.activities.DisconnectedAlert;
import com.evsavex.installer.activities.DEInstallerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class MultiplayerAndroid {
	/**
	 * Request codes passed to startActivityForResult and matched in ActivityResult, so each must
	 * be distinct from the others.
	 */
	private static final int DIALOG_DISCONNECTED = 32773;
	private static final int DIALOG_WAIT = 32774;
	private static final int REQUEST_CONNECT_DEVICE = 32769;
	private static final int REQUEST_ENABLE_BT = 32770;
	private static final int REQUEST_ENABLE_DISCOVERY = 32771;
	private static final int REQUEST_CONNECT_SOCKET = 32772;
	private static final int BLUETOOTH_CONNECT_PERMISSION_REQUEST_CODE = 1;

	// Peer roles passed to the native side once connected
	private static final int CONNECTED_ROLE_CLIENT = 1;
	/**
	 * ConnectedToPeer gives SERVER when the local name hash is >= the peer's; both ends compare
	 * the same two hashes in opposite order, so unless the hashes are equal exactly one side is
	 * SERVER.
	 */
	private static final int CONNECTED_ROLE_SERVER = 2;

	/**
	 * Set in ShowLobby from the game UUID and used for both the server record and the outgoing
	 * socket, so two peers find each other only when they use the same value.
	 */
	private static UUID uuid = null;
	private static MultiplayerAndroid instance = new MultiplayerAndroid();

	public static MultiplayerAndroid Singleton()
	{
		return instance;
	}
	
	private Activity activity;
	private AlertDialog waitDialog;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Non-null only once a peer is connected; Failure, ActivityResult and ConnectedToPeer all
	 * treat it as the connected flag.
	 */
	private BluetoothSocket mSocket = null;
	/**
	 * Outgoing socket still in connect(); kept so ConnectedToPeer or Cleanup can close it and
	 * unblock that call.
	 */
	private BluetoothSocket mConnectingSocket = null;
	private BluetoothServerSocket mServerSocket = null;
	private OutputStream mOut = null;
	private InputStream mIn = null;
	/**
	 * Guards recvBuffer between PushPacket on the receive thread and the list swap in
	 * FetchPackets.
	 */
	private ReentrantLock recvLock = new ReentrantLock();

	/**
	 * True while a session is set up; Cleanup clears it, gating native callbacks and ending the
	 * listen and receive loops.
	 */
	private boolean active = false;
	private boolean listening = false;
	private boolean waiting = false;

	public static String UuidSeparatorOld = "@";
	public static String UuidSeparator = "@@@";
	public static String GameidSeparator = ":::";
	
	private final int GPS_INTENT_RESULT = 12345;
	/**
	 * Volatile because ShowLobby may spin on it on a worker thread while ActivityResult clears it
	 * on another.
	 */
	private volatile boolean intentWaiting = false;

	private LocationManager locationManager;

	private native void mpDisconnected();
	private native void mpFailure();
	private native void mpExit();
	private native void mpHideDisconnectDialog();
	private native void mpConnectedToPeer(String peerName, int remoteId, int localId, int myPeerRole);
	private native void mpReceiveMiscData (byte [] data, int dataLength);
	public native static void mpIdle ();
	
	private void enableLocationSettings()
	{
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intentWaiting = true;
		activity.startActivityForResult(settingsIntent, GPS_INTENT_RESULT);
	}

	/**
	 * Discoverable time requested from the system, in seconds.
	 */
	private final int SEARCH_DURATION = 180;
	/**
	 * Double buffer: the receive thread appends to recvBuffer while FetchPackets drains the list
	 * swapped out into fetchBuffer.
	 */
	private ArrayList<byte[]> recvBuffer = new ArrayList<byte[]>(32);
	private ArrayList<byte[]> fetchBuffer = new ArrayList<byte[]>(32);

	private MultiplayerAndroid ()
	{
	}
	
	/**
	 * Moves the wait dialog to the new activity; waiting is reset first because ShowWaitDialog
	 * only builds a dialog when waiting is false.
	 */
	public synchronized
	void
	ActivityChanged (Activity activity)
	{
		if (waiting && waitDialog != null)
			waitDialog.dismiss ();

		this.activity = activity;

		if (waiting) {
			waiting = false;
			ShowWaitDialog();
		}
	}
	
	public
	Activity GetActivity ()
	{
		return activity;
	}
	
	public synchronized
	void
	ActivityResult (int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
			case GPS_INTENT_RESULT:
				intentWaiting = false;
				break;


			case REQUEST_CONNECT_DEVICE:
				// The device list can return cancelled after ConnectedToPeer finished it because
				// the listen side connected, so failure is reported only when no socket exists
				// yet.
				if (resultCode == Activity.RESULT_OK)
	                DeviceDiscovered (data);
				else {
					if (mSocket == null)
						Failure ("could not connect to any device");
				}
				break;

			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK) {
					BluetoothEnabled ();
				} else {
					Failure ("could not enable bluetooth");
				}
				break;

			case REQUEST_ENABLE_DISCOVERY:
				DiscoveryStarted ();
				break;

			// This can either be the device discovery screen (waiting for user to select device) or the
			// connect thread screen (waiting for thread to connect)
			case REQUEST_CONNECT_SOCKET:
				// User backed out of the connecting screen with no peer: tear down, then set
				// active again, since Cleanup clears it, and restart discovery from
				// BluetoothEnabled.
				if (resultCode != Activity.RESULT_OK && mSocket == null) {
					// user canceled!
					Cleanup ();
					active = true;
					BluetoothEnabled ();
				}
				break;

			case DIALOG_DISCONNECTED:
				if (resultCode == Activity.RESULT_OK)
					mpExit();
				break;

			case DIALOG_WAIT:
				if (resultCode == Activity.RESULT_OK)
					Disconnected ("wait dialog cancelled");
				break;
		}
	}
	
	/**
	 * String.hashCode is the same on every device, so both ends derive the same id for one
	 * address; distinct addresses can still share an id.
	 */
	public
	int AddressToID (String address)
	{
		return address.hashCode();
	}
	
	public
	void BluetoothEnabled ()
	{
        // The result of the discoverable request comes back as REQUEST_ENABLE_DISCOVERY, and
        // ActivityResult calls DiscoveryStarted whatever the user chose.
        if (mBluetoothAdapter.getScanMode () != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            // Make the device discoverable
            Intent discoverableIntent = new Intent (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra (BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, SEARCH_DURATION);
            activity.startActivityForResult (discoverableIntent, REQUEST_ENABLE_DISCOVERY);
        } else {
            DiscoveryStarted ();
        }
	}
	
	public synchronized
	void Cleanup ()
	{
		// Clearing active first lets the receive and listen loops see a torn-down session once
		// their blocking calls fail on the closed streams.
		active = false;
		
		if (mIn != null) {
			try {
				mIn.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}	
		}

		if (mOut != null) {
			try {
				mOut.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		

		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}	
		}

        if (mConnectingSocket != null) {
            try {
                mConnectingSocket.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery ();

		mIn = null;
		mOut = null;
		mSocket = null;
				mConnectingSocket = null;

		// Closes any lobby screen still open so a stale result does not arrive after the teardown.
		if (activity != null) {
			activity.finishActivity(REQUEST_CONNECT_SOCKET);
			activity.finishActivity(REQUEST_CONNECT_DEVICE);
			activity.finishActivity(REQUEST_ENABLE_BT);
	        activity.finishActivity (REQUEST_ENABLE_DISCOVERY);
		}
	}
	
	public
	void CleanupDiscoveryList ()
	{
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery ();
		if (activity != null)
            activity.finishActivity (REQUEST_ENABLE_DISCOVERY);
	}
	
	public synchronized
	void ConnectedToPeer (BluetoothSocket socket)
	{	
		// First socket wins: when the accept and the connect both succeed, the later one arrives
		// here and is closed.
		if (mSocket != null) {
			try {
				socket.close ();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		//
		// Close the other pending outgoing socket so that its blocked
		// connect() call returns.
		//

		if (socket != mConnectingSocket) {
			if (mConnectingSocket != null) {
				try {
					mConnectingSocket.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Finishing these screens makes their results arrive as cancelled, which the mSocket
		// checks in ActivityResult then ignore.
		activity.finishActivity(REQUEST_CONNECT_SOCKET);
		activity.finishActivity(REQUEST_CONNECT_DEVICE);

		mBluetoothAdapter.cancelDiscovery ();
		listening = false;
		active = true;
		mSocket = socket;

		// Stop listening: accept() returns in the listen thread, and the next lobby opens a new server socket
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			mServerSocket = null;
		}

		// On failure, active is set again after Cleanup so Failure still calls mpFailure; Failure
		// does not return early because Cleanup has nulled mSocket.
		try {
			mOut = mSocket.getOutputStream();
			mIn = mSocket.getInputStream();
		} catch (java.io.IOException e) {
			Cleanup ();
			active = true;
			Failure ("broken socket");
			e.printStackTrace();
			return;
		}
	
		int localId = AddressToID (mBluetoothAdapter.getAddress());
		int remoteId = AddressToID(mSocket.getRemoteDevice().getAddress());
		Log.i("TAG", "MY ID = " + localId);
		Log.i("TAG", "REMOTE ID = " + remoteId);

		// The names carry the random suffix set in ShowLobby. Example: hashes 10 here and 7 on the
		// peer give SERVER here, while the peer computes 7 >= 10 as false and becomes CLIENT.
		int myId = AddressToID(mBluetoothAdapter.getName());
		int remoteIdName = AddressToID(mSocket.getRemoteDevice().getName());

		mpConnectedToPeer(mSocket.getRemoteDevice().getName(), remoteId, localId, myId >= remoteIdName ? CONNECTED_ROLE_SERVER : CONNECTED_ROLE_CLIENT);

		new ReceiveThread().start ();
	}

	/**
	 * Makes the outgoing connection to the device picked in the list, on its own thread because
	 * connect() blocks.
	 */
	private class ConnectThread extends Thread {
		private BluetoothDevice gotDevice;

		public ConnectThread (BluetoothDevice device) {
			gotDevice = device;
		}

		public void run () {
			BluetoothSocket localSocket;

			try {
				localSocket = gotDevice.createRfcommSocketToServiceRecord (uuid);
			} catch (IOException e) {
				e.printStackTrace ();
				return;
			}

			// Published before connecting so a winning accept in ConnectedToPeer can close it and
			// end the wait.
			mConnectingSocket = localSocket;

			// Up to three attempts: retries goes 3, 2, 1, 0, and at 0 the thread returns without
			// reporting a failure or calling ConnectedToPeer.
			int retries = 3;
			while (true) {
				try {
					localSocket.connect ();
					break;
				} catch (IOException e) {
					e.printStackTrace ();
				}
				retries--;
				if (retries == 0) {
					return;
				}
			}

			ConnectedToPeer (localSocket);
		}
	}
	
	public
	void DeviceDiscovered (Intent data)
	{
        // Discovery is cancelled before connecting, since a running scan slows Bluetooth
        // connections.
        String address = data.getExtras ().getString (DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		BluetoothDevice gotDevice = mBluetoothAdapter.getRemoteDevice (address);
        
        mBluetoothAdapter.cancelDiscovery ();
        
        Intent i = new Intent (activity, ConnectingActivity.class);
        activity.startActivityForResult (i, REQUEST_CONNECT_SOCKET);
		// The connecting screen is shown first; its result comes back as REQUEST_CONNECT_SOCKET if
		// the user cancels before a peer connects.
		new ConnectThread (gotDevice).start ();
	}

	/**
	 * Waits for an incoming connection on mServerSocket. When ConnectedToPeer or Cleanup closes
	 * that socket, accept throws, and because active or listening is then false the loop ends;
	 * other errors retry every 500 ms.
	 */
	private
	class ListenThread extends Thread {
		public void run()
		{
			BluetoothSocket localSocket;
			
			while (true) {
				try {
					localSocket = mServerSocket.accept();
					ConnectedToPeer (localSocket);
					return;
				} catch (IOException e) {
					if (!active || !listening)
						break;
					e.printStackTrace();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
				}
			}
		}
	}
	
	public synchronized
	void Disconnect (boolean sendNotification)
	{
		try {
			if (sendNotification) {
				// Two 0xff bytes read as length 0xffff by the peer's ReadPacket, which it treats
				// as a leave notice.
				byte[] leaveMarker = new byte[] {(byte)0xff, (byte)0xff};
				try {
					mOut.write(leaveMarker);
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		
			Cleanup ();
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	public synchronized
	void Disconnected (String error)
	{
		try {
			// Native code is told only once: Cleanup clears active, so later calls from the
			// receive thread or a dialog skip mpDisconnected.
			if (active)
				mpDisconnected ();
			Cleanup ();
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	
	//
	// The receive thread pulls in packets on the dedicated
	// connected socket
	//

	private
	class ReceiveThread extends Thread {
	
		/**
		 * Two-byte header buffer, reused for every packet.
		 */
		private byte [] inLength = new byte[2];

		/**
		 * Returns a packet's payload, or null at end of stream, on a leave marker or when the
		 * length is over 4096; run then treats null as a disconnect.
		 */
		private
		byte[] ReadPacket() throws IOException {

			if (!readBuffer(inLength))
				return null;
		
			int inLen;

			// Little-endian length: bytes 0x10, 0x01 give 0x10 | 0x0100 = 272.
			inLen = (inLength[0] & 0xff) | ((inLength[1] & 0xff) << 8);

			// Disconnected runs here and again in run after the null; the second call finds active
			// false and only cleans up.
			if (inLen == 0xffff) {
				Disconnected ("peer disconnected");
				return null;
			}

			// if we got an invalid length, return null an avoid crash.
			if (inLen > 4096)
				return null;
			
			byte[] buffer = new byte[inLen];
			if (!readBuffer(buffer))
				return null;
			
			return buffer;
		}
		
		/**
		 * read may return fewer bytes than asked, so it loops until the buffer is full; a negative
		 * count means end of stream and gives false.
		 */
		private
		boolean readBuffer(byte[] buffer) throws IOException {

			int offset = 0;
			
			while (offset < buffer.length) {
				int recvAmt = mIn.read (buffer, offset, buffer.length - offset);
			
				if (recvAmt < 0)
					return false;
				else
					offset += recvAmt;
			}

			return true;
		}
		
		public
		void run ()
		{
			while (true) {
				try {
					byte[] data = ReadPacket();
					if (data == null) {
						Disconnected ("readpacket failed");
						return;
					}
	
					PushPacket(data);
				}
				catch (IOException e) {
					Disconnected ("receive failed");
					e.printStackTrace();
					return;
				}
				// Stops once a Disconnect or Cleanup from another thread has cleared active.
				if (!active)
					return;
			}
		}
	}
	
	public synchronized
	void Failure (String error)
	{
		// Ignored once a peer is connected, so late errors from setup paths do not tear down a
		// live link.
		if (mSocket != null)
			return;
	
		if (active)
			mpFailure ();
		Cleanup ();
	}
	
	public
	int FetchPackets (byte[] buf)
	{
		try {
			// Writes every queued packet into buf as a 2-byte little-endian length and its
			// payload, returning the bytes used. Example: packets of 3 and 5 bytes give 2+3+2+5 =
			// 12; buf must hold the whole total.
			if (recvBuffer.isEmpty())
				return 0;
	
			// Only the swap is locked, so PushPacket keeps adding to the other list while this one
			// is copied out.
			ArrayList<byte[]> tempBuffer = recvBuffer;
			recvLock.lock ();
			recvBuffer = fetchBuffer;
			recvLock.unlock ();
			fetchBuffer = tempBuffer;
	
			int offs = 0;
			int len;
	
			for (int i = 0; i < fetchBuffer.size (); i++) {
				byte[] data = fetchBuffer.get (i);
				len = data.length;
	
				buf[offs++] = (byte) (len & 0xFF);
				buf[offs++] = (byte) ((len >> 8) & 0xFF);
				
				System.arraycopy(data, 0, buf, offs, data.length);
	
				offs += data.length;
			}
	
			fetchBuffer.clear ();
	
			return offs;
		} catch(Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public synchronized 
	void HideWaitDialog ()
	{
		try {
			if (waitDialog != null)
				waitDialog.dismiss ();
			waiting = false;
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	public
	void PushPacket (byte[] data)
	{
		// Packets starting with this four-byte tag are queued without it for FetchPackets; all
		// others go straight to native code on the receive thread.
		byte[] ggpo = {'g', 'g', 'p', 'o'};
		if (data.length >= ggpo.length && data[0] == ggpo[0] && data[1] == ggpo[1] && data[2] == ggpo[2] && data[3] == ggpo[3]) {
			byte [] arr = new byte[data.length - ggpo.length];
			System.arraycopy(data, ggpo.length, arr, 0, arr.length);
			recvLock.lock ();
			recvBuffer.add (arr);
			recvLock.unlock ();
		}
		else {
			mpReceiveMiscData(data, data.length);
		}
	}

	public
	void SendReliableData(byte[] data)
	{
		try {
			// The caller reserves the first two bytes for the header; the length leaves them out,
			// so a 10-byte array gets header bytes 0x08, 0x00.
			int length = data.length - 2;
			data[0] = (byte)(length & 0xFF);
			data[1] = (byte)((length & 0xFF00) >> 8);
			try {
				mOut.write (data);
			} catch (java.io.IOException e) {
				Disconnected ("send reliable failed");
			}
		} catch(Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	public
	void SendUnreliableData(byte[] data)
	{
		try {
			// Same framing and the same stream as SendReliableData; only the error text differs.
			int length = data.length - 2;
			data[0] = (byte)(length & 0xFF);
			data[1] = (byte)((length & 0xFF00) >> 8);
			try {
				mOut.write (data);
			} catch (java.io.IOException e) {
				Disconnected ("send unreliable failed");
			}
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}

	public synchronized
	void ShowCustomDisconnectDialog(final String MSG) {
		try {

				if (waiting)
					HideWaitDialog();
				// Dialogs are built on the UI thread, as Android requires, since callers may run
				// on other threads. MSG is a key looked up through DEInstallerActivity.getString.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(DEInstallerActivity.getString ("game_name"));
						builder.setMessage(DEInstallerActivity.getString(MSG))
						.setCancelable(false)
						.setNegativeButton(DEInstallerActivity.getString ("button_menu"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mpExit ();
						}
						});
						builder.show();
					}
				});


		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows the disconnect screen as an activity; its RESULT_OK comes back as DIALOG_DISCONNECTED
	 * in ActivityResult and calls mpExit.
	 */
	public synchronized 
	void ShowDisconnectAlert ()
	{
		try {
			if (waiting)
		    	HideWaitDialog ();
			Log.i("NEOJava", "SHOW DISCONNECT ALERT");
		    Intent i = new Intent (activity, DisconnectedAlert.class);
		    activity.startActivityForResult (i, DIALOG_DISCONNECTED);
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}

	public synchronized 
	void ShowDisconnectDialog ()
	{
		try {
			if (waiting)
				HideWaitDialog ();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(DEInstallerActivity.getString ("game_name"));
					builder.setMessage(DEInstallerActivity.getString ("title_disconnected"))
						.setCancelable(false)
						.setPositiveButton(DEInstallerActivity.getString ("button_continue"), new DialogInterface.OnClickListener() {
						// Continue lets native code dismiss its disconnect state, while the menu
						// button exits through mpExit.
						public void onClick(DialogInterface dialog, int which) {
							mpHideDisconnectDialog ();
						}
					})
					.setNegativeButton(DEInstallerActivity.getString ("button_menu"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mpExit ();
						}
					});
					builder.show();
				}
			});
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as ShowDisconnectDialog but offers only the button that calls mpExit.
	 */
	public synchronized 
	void ShowFGDisconnectDialog ()
	{
		try {
			if (waiting)
				HideWaitDialog ();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(DEInstallerActivity.getString ("game_name"));
					builder.setMessage(DEInstallerActivity.getString ("title_disconnected"))
						.setCancelable(false)
						.setNegativeButton(DEInstallerActivity.getString ("button_menu"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mpExit ();
							}
						});
					builder.show();
				}
			});
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	public
	void ShowLobby () {
		try {
			// The adapter block below runs only on the first call; later lobbies reuse the adapter
			// and the name already set.
			uuid = UUID.fromString(DEMainActivity.mGameUUID);


			if (mBluetoothAdapter == null) {
				//Checking if is Android 10
				if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
					// Android 10 only: the settings screen is opened when GPS is off. Off the main
					// thread this spins until ActivityResult clears intentWaiting; on the main
					// thread it skips the wait, which could never end there.
					checkGPS();
					while(intentWaiting && Looper.myLooper() != Looper.getMainLooper()){

					}

				}
				else
					intentWaiting = false;

				// Makes sure the calling thread has a Looper before the adapter is obtained.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}


				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					Failure("no bluetooth adapter");
					return;
				}

				//
				// Strip any uuid suffix left from an earlier session (old and new
				// separators) to get the user's own device name back.
				//

				String deviceName = mBluetoothAdapter.getName();
				// Example: "Phone@@@abc" split on "@" gives "Phone", "", "", "abc", so the name
				// becomes "Phone"; the "@@@" split then changes nothing.
				String deviceNameClean = deviceName;
				String[] nameSplit = deviceNameClean.split (UuidSeparatorOld, 0);
				if (nameSplit.length >= 2)
					deviceNameClean = nameSplit[0];
				nameSplit = deviceNameClean.split (UuidSeparator, 0);
				if (nameSplit.length >= 2)
					deviceNameClean = nameSplit[0];

				//
				// Tag a freshly generated uuid onto the clean name so that this
				// device gets a unique name for the session.
				//

				String newDeviceName = deviceNameClean;
				// 32 hex digits, so the name becomes the clean name, "@@@" and the digits, which
				// also makes the name hashes in ConnectedToPeer differ from peer to peer.
				String deviceUuid = UUID.randomUUID ().toString ().replace ("-", "");
				newDeviceName += UuidSeparator;
				newDeviceName += deviceUuid;

				//
				// Setup the new device name
				//

				mBluetoothAdapter.setName(newDeviceName);
			}

			// Clears any earlier session; active is set again straight after because Cleanup
			// clears it.
			Cleanup ();
			active = true;

			// When Bluetooth is off, the enable result continues the flow through
			// REQUEST_ENABLE_BT in ActivityResult.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				BluetoothEnabled();
			}
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}
	
	public
	void DiscoveryStarted ()
	{
		// An open server socket is reused; ConnectedToPeer closes and nulls it, so each new lobby
		// opens a fresh one.
		if (mServerSocket == null) {
			try {
				mServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("NeoGeo", uuid);
			} catch (IOException e) {
				Failure ("listenUsingInsecureRfcommWithServiceRecord() failed");
				e.printStackTrace();
				return;
			}
		}

		// Only one listen thread at a time; ConnectedToPeer clears listening when a peer connects.
		if (!listening) {
			listening = true;
			(new ListenThread()).start();
		}
					
	    // Launch the DeviceListActivity to see devices and do scan
	    Intent serverIntent = new Intent(activity, DeviceListActivity.class);
	    // The chosen device comes back as REQUEST_CONNECT_DEVICE and reaches DeviceDiscovered.
	    activity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);		
	}

	public 
	synchronized
	void ShowWaitDialog()
	{
		try {
			// waiting is set at once while the dialog is built later on the UI thread, so
			// waitDialog stays null or stale until that runnable has run.
			if (waiting == false) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(DEInstallerActivity.getString ("game_name"));
						builder.setMessage(DEInstallerActivity.getString ("title_wait"))
							.setCancelable(false)
							.setPositiveButton(DEInstallerActivity.getString ("button_disconnect"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Disconnected ("wait dialog cancelled");
							}

						});

						waitDialog = builder.show();
					}
				});
				waiting = true;
			}
		} catch (Exception ex) {
			Log.e("NEOJava", "caught exception: " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the location settings screen only when the GPS provider is off; otherwise
	 * intentWaiting keeps its current value.
	 */
	public void checkGPS() {

		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!statusOfGPS) {
			enableLocationSettings();
		}
	}
}
