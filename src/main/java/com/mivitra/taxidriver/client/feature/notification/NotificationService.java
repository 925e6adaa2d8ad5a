/*
 * Receives Firebase push messages and routes each one, by its "action" data key, to a
 * HandleServerAction handler. The handler gets the parsed "data" JSON, this service and the
 * injected notification manager. Messages are handled only when UserInfoDB holds user data, and
 * injection happens on the first such message.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.library.util.Log;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import dagger.Module;

/**
 * Handles incoming push messages and dispatches them by their action.
 * 
 */

public class NotificationService extends FirebaseMessagingService {
	private boolean mInjected;
	@Inject QUpNotificationManager mNotificationManager;

	private static final String TAG = "GcmIntentService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		Log.d(TAG, "GcmIntentService");
		// Without stored user data the message is dropped before injection, so
		// mNotificationManager may still be unset.
		if (UserInfoDB.getInstance(this).isHaveUserData()) {
			Log.i(TAG, "onHandleIntent haveUserData");
			if (!mInjected) {
				((DriverApplication) getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
				mInjected = true;
			}

			Map<String, String> extras = remoteMessage.getData();
			// Both values come from the data payload map, and absent keys arrive as null.
			onHandleIntent(extras.get("data"), extras.get("action"));
		}
	}

	private void onHandleIntent(String data, String action) {
		// Messages without a payload or action carry nothing to dispatch
		if (data == null || action == null) {
			return;
		}
		try {
			Log.d(TAG, "data :" + data);
			// Malformed JSON goes to the catch, so the message is dropped without dispatch.
			JSONObject object = new JSONObject(data);

			// Action names match exactly and case-sensitively. An unknown action is parsed and
			// then ignored.
			switch (action) {
			case "cancel":
				HandleServerAction.onCancelJob(object, this, mNotificationManager);
				break;
			case "incident":
				HandleServerAction.onIncident(object, this, mNotificationManager);
				break;
			case "complete":
				HandleServerAction.onCompleteCC(object, this, mNotificationManager);
				break;
			case "accepted":
				HandleServerAction.onAccepted(object, this, mNotificationManager);
				break;
			case "continue":
				HandleServerAction.onContinueBook(object, this, mNotificationManager);
				break;
			case "newInboxDrv":
				HandleServerAction.handlePushNewInbox(object, this, mNotificationManager);
				break;
			case "wrongPax":
				HandleServerAction.onWrongPax(object, this, mNotificationManager);
				break;
			case "assignedJob":
				HandleServerAction.onAssignedJob(object, this, mNotificationManager);
				break;
			default: break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected Object getModule() {
		return new NotificationServiceModel();
	}

	/**
	 * Lists this service as an injection target on top of ActivityModule for
	 * plus(...).inject(this).
	 */
	@Module(
			addsTo = ActivityModule.class,
			injects = NotificationService.class
	)
	public static class NotificationServiceModel {
	}
}
