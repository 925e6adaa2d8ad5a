/*
 * Turns each incoming SMS PDU into an SmsEvent on the Otto bus. On its first broadcast the
 * receiver injects itself through IncomingSmsModel to get the Bus, then decodes the "pdus" extra
 * and posts one event per PDU.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import dagger.Module;

public class IncomingSmsReceiver extends BroadcastReceiver {
	@Inject
	Bus mBus;
	private boolean mInjected;

	public void onReceive(Context context, Intent intent) {
		// The flag keeps injection to once per receiver instance, and mBus must be set before the
		// post in the loop.
		if (!mInjected) {
			((DriverApplication) context.getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
			mInjected = true;
		}

		final Bundle bundle = intent.getExtras();

		if (bundle != null) {
			try {
				// A multipart SMS arrives as several PDUs, so it posts one event per part rather
				// than one joined message.
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				if (pdusObj != null) {
					for (Object aPdusObj : pdusObj) {
						final SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
						final String message = currentMessage.getDisplayMessageBody();
						final SmsEvent smsEvent = new SmsEvent(message);
						mBus.post(smsEvent);
					}
				}
			}catch(Exception e){
				// Any failure while casting or decoding ends the loop, and events already posted
				// stay posted.
				Log.e("SmsReceiver", "Exception smsReceiver" + e);
			}
		}
	}

	protected Object getModule() {
		return new IncomingSmsModel();
	}

	/**
	 * Lists this receiver as an injection target on top of ActivityModule, which the
	 * plus(...).inject(this) call needs.
	 */
	@Module(
			addsTo = ActivityModule.class,
			injects = IncomingSmsReceiver.class
	)
	public static class IncomingSmsModel {
	}
}
