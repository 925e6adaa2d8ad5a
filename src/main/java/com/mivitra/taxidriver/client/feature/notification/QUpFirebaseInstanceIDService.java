/*
 * On each token refresh, injects the Bus once, stores the new Firebase instance ID token in
 * UserInfoDB and posts a TokenEvent carrying it.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.service.event.TokenEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import dagger.Module;

/**
 * Handle Registration ID Updated
 * 
 */
public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService {
	@Inject protected Bus mBus;
	private boolean mInjected;

	@Override
	public void onTokenRefresh() {
		if (!mInjected) {
			((DriverApplication) getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
			mInjected = true;
		}

		// Read after injection so mBus is ready for the post. The token is stored before the event
		// goes out, so the database already holds it.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		UserInfoDB.getInstance(this).updateToken(refreshedToken);
		mBus.post(new TokenEvent(refreshedToken));
		super.onTokenRefresh();
	}

	private Object getModule() {
		return new FirebaseModule();
	}

	/**
	 * Lists this service as an injection target on top of ActivityModule for
	 * plus(...).inject(this).
	 */
	@Module(
			addsTo = ActivityModule.class,
			injects = QUpFirebaseInstanceIDService.class
	)
	public static class FirebaseModule {
	}
}
