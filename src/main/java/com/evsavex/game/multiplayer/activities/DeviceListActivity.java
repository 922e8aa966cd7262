/*
 * Lists Bluetooth devices whose names carry a multiplayer UUID separator, taken from bonded
 * devices and from ACTION_FOUND broadcasts while discovery runs. Picking a row stops discovery and
 * returns that device's address under EXTRA_DEVICE_ADDRESS with RESULT_OK. mAddresses and the
 * adapter grow in step, so a row's position indexes its address.
 */
package com.evsavex.game.multiplayer.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsavex.game.multiplayer.MultiplayerAndroid;
import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

import java.util.ArrayList;

/**
 * Lists the players in the lobby: the bonded devices and those a scan finds whose name
 * carries the lobby's uuid separator. The picked one's address is the result.
 */
public class DeviceListActivity extends Activity {

	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesArrayAdapter;
	private ArrayList<String> mAddresses = new ArrayList<String>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_list);

		setTitle(DEInstallerActivity.getString("title_select_device"));

		// Set first so that leaving the list without a pick reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		mDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView devicesView = (ListView) findViewById(R.id.devices);
		devicesView.setAdapter(mDevicesArrayAdapter);
		devicesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ends the running scan as soon as a device is picked.
				mBtAdapter.cancelDiscovery();

				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Registered before discovery starts so that no found device is missed; onDestroy
		// unregisters it.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Lists a device of the lobby once, by the name it has before the separator
	 */
	private void addDevice(BluetoothDevice device) {
		String name = device.getName();
		// Nameless devices and addresses already listed are skipped, so a device that is both
		// bonded and found appears once.
		if (name == null || mAddresses.contains(device.getAddress()))
			return;

		// The current separator is tried before the older one, and a name with neither is left
		// out; a name whose separator starts at index 4 shows its first 4 characters.
		int separator = name.indexOf(MultiplayerAndroid.UuidSeparator);
		if (separator < 0)
			separator = name.indexOf(MultiplayerAndroid.UuidSeparatorOld);
		if (separator < 0)
			return;

		mAddresses.add(device.getAddress());
		mDevicesArrayAdapter.add(name.substring(0, separator));
	}
}
