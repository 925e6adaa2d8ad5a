/*
 * Models a request as an action string, an optional payload object, an integer mode and a
 * QUpListener, with named string and int constants for the values that can be passed. Equality and
 * hashing depend only on the action, so two events with the same action count as the same event
 * whatever their mode, payload or listener. The action must be non-null before equals or hashCode
 * is called, or a NullPointerException is thrown.
 */
package com.mivitra.taxidriver.client.core.app.event;

import com.mivitra.taxidriver.client.core.service.QUpListener;

public class RequestEvent {

	public static final String ACTION_DISCONNECT = "disconnect";
	public static final String ACTION_QUEUE = "queue";
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_LOCATION = "location";
	public static final String ACTION_AGREE = "agree";

	public static final int AGREEMENT = 10;
	public static final int LOCATION = 11;
	public static final int CALL_QUEUE_BOOK = 12;
	public static final int CONNECT_HARDWARE = 13;
	public static final int DISCONNECT_HARDWARE = 14;
	public static final int REQUEST_HARDWARE = 15;
	public static final int CONNECTED_LOCATION = 16;
	public static final int CANCEL_TIMEOUT = 17;

	public static final int CONNECT = 4;
	public static final int DISCONNECT = 5;
	public static final int REGISTRATION = 6;
	public static final int LOG_OUT = 7;

	public static final int WITH_OUT_ON = 1;
	public static final int WITH_OUT_AUTHENTICATE = 2;
	public static final int WITH_OUT_ERROR = 3;

	/**
	 * Stays 0 for the two constructors that take no mode, and 0 matches none of the int constants
	 * below.
	 */
	private int mode = 0;
	private String action;
	private Object object;
	private QUpListener listener;
	
	public RequestEvent(Object object, String action, QUpListener listener) {
		this.object = object;
		this.action = action;
		this.listener = listener;
	}
	
	public RequestEvent(String action, int mode, QUpListener listener) {
		this.action = action;
		this.mode = mode;
		this.listener = listener;
	}

	public RequestEvent(String action, QUpListener listener) {
		this.action = action;
		this.listener = listener;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Never returns null: a missing payload is replaced with an empty Object that carries no data
	 * and is kept for later calls.
	 */
	public Object getObject() {
		if (object == null) {
			object = new Object();
		}
		return object;
	}
	
	public QUpListener getListener() {
		return listener;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof RequestEvent
				&& action.equals(((RequestEvent) o).getAction());
	}
	
	@Override
	public int hashCode() {
		return action.hashCode();
	}
}
