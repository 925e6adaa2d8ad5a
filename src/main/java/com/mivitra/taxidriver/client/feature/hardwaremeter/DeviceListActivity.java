/*
 * onCreate fills the first list from the adapter's bonded devices and registers one receiver for
 * found devices and for the end of discovery. The scan button clears the second list and starts
 * discovery; the receiver adds its results until discovery ends, and then the button returns. Both
 * lists share one click listener, so a tap on either returns the device's address and closes the
 * screen. onDestroy stops any scan and unregisters the receiver, undoing onCreate.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;

import java.util.Set;

/**
 * Lists the paired Bluetooth devices and, after a scan, the ones found nearby. The tapped device's
 * MAC address comes back with RESULT_OK under Message.BluetoothAddress.toString().
 */
public class DeviceListActivity extends DriverActivity {

    /**
     * Keys of the result extras.
     */
    public enum Message {
        /**
         * The only key; toString() of an enum constant returns its name, so the extra's key is
         * "BluetoothAddress".
         */
        BluetoothAddress
    }

    private BluetoothAdapter mBluetoothAdapter;
    private DeviceAdapter mPairedAdapter;
    private DeviceAdapter mNewAdapter;
    /**
     * The scan progress, scan button and second list's empty message swap visibility. doDiscovery
     * shows only the progress, and the end of discovery brings the button back.
     */
    private View pbScan;
    private View btnScan;
    private View tvNoNewDevices;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // paired devices are already in the first list
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED
                        && mNewAdapter.getPosition(device) < 0) {
                    // getPosition finds a device already listed, so a device reported twice in one
                    // scan still gets a single row.
                    mNewAdapter.add(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                pbScan.setVisibility(View.GONE);
                btnScan.setVisibility(View.VISIBLE);
                // The message shows only after a scan has finished with nothing found, which is
                // why the second list has no empty view like the first.
                tvNoNewDevices.setVisibility(mNewAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.device_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving with Back returns no device.
        setResult(RESULT_CANCELED);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.device_select_title);
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pbScan = findById(R.id.pbScan);
        btnScan = findById(R.id.btnScan);
        tvNoNewDevices = findById(R.id.tvNoNewDevices);

        // One listener serves both lists; getItemAtPosition reads the tapped row from the list's
        // own adapter.
        AdapterView.OnItemClickListener onDeviceClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDeviceSelected((BluetoothDevice) parent.getItemAtPosition(position));
            }
        };
        mPairedAdapter = new DeviceAdapter(this);
        ListView lvPairedDevices = findById(R.id.lvPairedDevices);
        lvPairedDevices.setAdapter(mPairedAdapter);
        lvPairedDevices.setEmptyView(findById(R.id.tvNoPairedDevices));
        lvPairedDevices.setOnItemClickListener(onDeviceClick);
        mNewAdapter = new DeviceAdapter(this);
        ListView lvNewDevices = findById(R.id.lvNewDevices);
        lvNewDevices.setAdapter(mNewAdapter);
        lvNewDevices.setOnItemClickListener(onDeviceClick);

        // getBondedDevices can return null on error; the paired list then stays empty and shows
        // tvNoPairedDevices.
        Set<BluetoothDevice> bonded = mBluetoothAdapter.getBondedDevices();
        if (bonded != null) {
            mPairedAdapter.addAll(bonded);
        }

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered here and unregistered in onDestroy, so found devices are collected for the
        // whole life of the screen, also while it is in the background.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery belongs to the adapter, not to this screen, so it would keep running after the
        // screen closes unless cancelled here.
        mBluetoothAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen like Back, keeping the RESULT_CANCELED set in onCreate.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doDiscovery() {
        btnScan.setVisibility(View.GONE);
        tvNoNewDevices.setVisibility(View.GONE);
        pbScan.setVisibility(View.VISIBLE);
        // Each scan starts from an empty list, and a scan already running is cancelled so that a
        // fresh one begins.
        mNewAdapter.clear();
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private void onDeviceSelected(BluetoothDevice device) {
        // Discovery slows down the connection that follows.
        mBluetoothAdapter.cancelDiscovery();
        Intent intent = new Intent();
        intent.putExtra(Message.BluetoothAddress.toString(), device.getAddress());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rows show the device name over its address.
     */
    private static class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {

        /**
         * The layout and text1 passed here matter only to ArrayAdapter's defaults, because getView
         * fills both text views itself.
         */
        DeviceAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its texts are replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BluetoothDevice device = getItem(position);
            // A device without a name shows its address on both lines of the row.
            String name = device.getName();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(name) ? device.getAddress() : name);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
            return convertView;
        }
    }
}
