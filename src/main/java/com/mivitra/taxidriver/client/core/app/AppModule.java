/*
 * A Dagger module that supplies application-wide objects: the DriverApplication as a @ForApp
 * Context, an event Bus, a QUpRestAdapter, and a QUpNotificationManager built from the Context and
 * the Bus.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.anotation.ForApp;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
		library = true)
public class AppModule {

	private final DriverApplication application;

	public AppModule(final DriverApplication application) {
		this.application = application;
	}


	@Provides
	@Singleton
	@ForApp
	Context provideApplicationContext() {
		return application;
	}

    @Provides
    @Singleton
    Bus provideBus() {
        // Returns a BusProvider wrapped around a new Bus. Because the binding is a singleton,
        // every injection in the graph gets this same instance.
        return new BusProvider(new Bus());
    }


	@Provides
	@Singleton
	QUpRestAdapter provideLocationRestAdapter() {
		return new QUpRestAdapter();
	}

	@Provides
	@Singleton
	QUpNotificationManager provideQUpNotificationManager(@ForApp Context context, Bus mBus) {
		return new QUpNotificationManager(context,mBus);
	}


}
