package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.mivitra.taxidriver.library.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Serial link (RFCOMM) to a Pulsar meter. connect() opens it on a thread of its own, which then
 * reads the meter's lines (ended by CR or LF) until the link closes. Every change is reported
 * through the MessageHandlerImpl: connecting, then connected or failed, then lost when an open
 * link ends or disconnect() closes it.
 */
public class BluetoothDeviceConnector {

    private static final String TAG = "BluetoothDeviceConnector";

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** The serial port profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final MessageHandlerImpl mHandler;
    private final String mAddress;
    private String mName;
    private int mState = STATE_NONE;
    private BluetoothSocket mSocket;
    private OutputStream mOutput;

    public BluetoothDeviceConnector(MessageHandlerImpl handler, String address) {
        mHandler = handler;
        mAddress = address;
    }

    public synchronized void connect() {
        if (mState != STATE_NONE) {
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            mHandler.sendConnectionFailed();
            return;
        }
        final BluetoothDevice device = adapter.getRemoteDevice(mAddress);
        mName = device.getName() != null ? device.getName() : mAddress;
        mState = STATE_CONNECTING;
        mHandler.sendConnecting(mName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(adapter, device);
            }
        }, TAG).start();
    }

    /**
     * Closes the link and reports it lost; while connecting, the link's thread reports failed.
     */
    public void disconnect() {
        boolean wasConnected;
        synchronized (this) {
            wasConnected = mState == STATE_CONNECTED;
            mState = STATE_NONE;
            closeSocket();
        }
        if (wasConnected) {
            mHandler.sendConnectionLost();
        }
    }

    public synchronized int getState() {
        return mState;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Writes the command followed by CR LF. Without an open link the handler is told "not
     * connected" and nothing is sent.
     */
    public void sendAsciiMessage(String message) {
        OutputStream output;
        synchronized (this) {
            output = mState == STATE_CONNECTED ? mOutput : null;
        }
        if (output == null) {
            mHandler.sendNotConnected();
            return;
        }
        byte[] bytes = message.getBytes(ASCII);
        try {
            // Commands come from the service's timers and from screens; one at a time.
            synchronized (output) {
                output.write(bytes);
                output.write(new byte[]{'\r', '\n'});
                output.flush();
            }
            mHandler.sendBytesWritten(bytes);
        } catch (IOException e) {
            // The read loop sees the broken link and reports it.
            Log.e(TAG, "write failed: " + e.getMessage());
        }
    }

    private void runLink(BluetoothAdapter adapter, BluetoothDevice device) {
        InputStream input;
        BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (mState != STATE_CONNECTING) {
                    // disconnect() came first
                    socket.close();
                    mHandler.sendConnectionFailed();
                    return;
                }
                mSocket = socket;
            }
            // A running discovery slows the connection down.
            adapter.cancelDiscovery();
            socket.connect();
            synchronized (this) {
                if (mState != STATE_CONNECTING) {
                    throw new IOException("closed while connecting");
                }
                input = socket.getInputStream();
                mOutput = socket.getOutputStream();
                mState = STATE_CONNECTED;
            }
        } catch (IOException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            synchronized (this) {
                mState = STATE_NONE;
                closeSocket();
            }
            mHandler.sendConnectionFailed();
            return;
        }
        mHandler.sendConnected(mName);

        readLines(input);

        boolean lost;
        synchronized (this) {
            // Not after disconnect(), which has closed the link and reported it.
            lost = mSocket == socket;
            if (lost) {
                mState = STATE_NONE;
                closeSocket();
            }
        }
        if (lost) {
            mHandler.sendConnectionLost();
        }
    }

    /**
     * Returns when the link ends.
     */
    private void readLines(InputStream input) {
        StringBuilder line = new StringBuilder();
        byte[] buffer = new byte[256];
        try {
            int count;
            while ((count = input.read(buffer)) != -1) {
                for (int i = 0; i < count; i++) {
                    char c = (char) (buffer[i] & 0xFF);
                    if (c == '\r' || c == '\n') {
                        if (line.length() > 0) {
                            mHandler.sendLineRead(line.toString());
                            line.setLength(0);
                        }
                    } else {
                        line.append(c);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "link ended: " + e.getMessage());
        }
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e.getMessage());
            }
            mSocket = null;
        }
        mOutput = null;
    }
}
