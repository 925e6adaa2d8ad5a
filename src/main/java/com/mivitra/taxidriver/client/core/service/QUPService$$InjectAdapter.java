/*
 * Dagger binding for QUPService: get() builds the service with its no-argument constructor and
 * then fills its mBus and mNotificationManager fields. attach must run before get or
 * injectMembers, because it resolves the Otto Bus and QUpNotificationManager bindings that
 * injectMembers reads.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class QUPService$$InjectAdapter extends Binding<QUPService>
        implements Provider<QUPService>, MembersInjector<QUPService> {
    private Binding<Bus> mBus;
    private Binding<QUpNotificationManager> mNotificationManager;

    public QUPService$$InjectAdapter() {
        // The arguments are the provider key, the members-injection key, false for no singleton
        // scope (so each get() builds a new service), and the class that requires the binding.
        super("com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.core.service.QUPService", false, QUPService.class);
    }

    @Override
    public void attach(Linker linker) {
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", QUPService.class, getClass().getClassLoader());
        mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", QUPService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into the members-injection set and none into getBindings, because they
        // are field injections and the constructor takes no parameters.
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mNotificationManager);
    }

    @Override
    public QUPService get() {
        QUPService result = new QUPService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(QUPService object) {
        object.mBus = mBus.get();
        object.mNotificationManager = mNotificationManager.get();
    }
}
