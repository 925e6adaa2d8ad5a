package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.os.Handler;

import com.mivitra.taximeter.Kingcom.CarInfo;

/**
 * Hands what BluetoothDeviceConnector sees to the service's Handler as Messages (what and obj).
 * Meter state lines, "|MS" followed by "status,fare,extras" (status 3 hired, 4 time off,
 * 5 vacant; amounts in hundredths), become a CarInfo; every other line is passed on as text.
 */
public class MessageHandlerImpl {

    public static final int MSG_NOT_CONNECTED = 10;
    public static final int MSG_CONNECTING = 11;
    public static final int MSG_CONNECTED = 12;
    public static final int MSG_CONNECTION_FAILED = 13;
    public static final int MSG_CONNECTION_LOST = 14;
    public static final int MSG_LINE_READ = 21;
    public static final int MSG_BYTES_WRITTEN = 22;
    public static final int MSG_CAR_INFO = 23;

    private static final String METER_STATE = "|MS";

    private final Handler mHandler;

    public MessageHandlerImpl(Handler handler) {
        mHandler = handler;
    }

    void sendNotConnected() {
        send(MSG_NOT_CONNECTED, null);
    }

    void sendConnecting(String name) {
        send(MSG_CONNECTING, name);
    }

    void sendConnected(String name) {
        send(MSG_CONNECTED, name);
    }

    void sendConnectionFailed() {
        send(MSG_CONNECTION_FAILED, null);
    }

    void sendConnectionLost() {
        send(MSG_CONNECTION_LOST, null);
    }

    void sendBytesWritten(byte[] bytes) {
        send(MSG_BYTES_WRITTEN, bytes);
    }

    void sendLineRead(String line) {
        CarInfo carInfo = line.startsWith(METER_STATE) ? parseMeterState(line.substring(METER_STATE.length())) : null;
        if (carInfo != null) {
            send(MSG_CAR_INFO, carInfo);
        } else {
            send(MSG_LINE_READ, line);
        }
    }

    /**
     * Null when the fields are not three numbers.
     */
    private static CarInfo parseMeterState(String data) {
        String[] fields = data.split(",");
        if (fields.length != 3) {
            return null;
        }
        try {
            CarInfo carInfo = new CarInfo();
            carInfo.setCarStatus(Integer.parseInt(fields[0].trim()));
            carInfo.setMoney(Integer.parseInt(fields[1].trim()) / 100.0);
            carInfo.setExtra(Integer.parseInt(fields[2].trim()) / 100.0);
            return carInfo;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void send(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }
}
