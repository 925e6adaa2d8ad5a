package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <a href="http://code.google.com/p/google-guice/wiki/Bindings>binding</a>
 * from members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService to
 * members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService
 *
 * Wraps field and method injections for
 * {@link com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService}
 * annotated fields and methods.
 *
 *
 *
 */
public final class QUpFirebaseInstanceIDService$$InjectAdapter extends Binding<QUpFirebaseInstanceIDService> implements
        Provider<QUpFirebaseInstanceIDService>, MembersInjector<QUpFirebaseInstanceIDService> {
    /**
     * Set in attach; injectMembers reads it, so attach must come first.
     */
    private Binding<Bus> mBus;
    /**
     * Covers injectable members declared on FirebaseInstanceIdService, so the supertype's fields
     * are filled together with mBus.
     */
    private Binding<FirebaseInstanceIdService> supertype;

    public QUpFirebaseInstanceIDService$$InjectAdapter() {
        // The plain key supplies instances and the "members/" key only fills fields; false makes
        // each get return a new, non-singleton service.
        super("com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService",
                "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", false,
                QUpFirebaseInstanceIDService.class);
    }

    /**
     *
     *
     * @param linker
     *            The DI framework used to link dependencies
     */
    @Override
    public void attach(Linker linker) {
        // Looked up by the Bus class name, so the token event goes to whichever Bus the graph
        // provides.
        mBus = (Binding<Bus>) linker.requestBinding(
                "com.squareup.otto.Bus", QUpFirebaseInstanceIDService.class,
                getClass().getClassLoader());
        // mustHaveInjections is false and library is true, so the request succeeds even when the
        // supertype has nothing to inject.
        supertype = (Binding<FirebaseInstanceIdService>) linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService",
                QUpFirebaseInstanceIDService.class, getClass().getClassLoader(), false, true);
    }

    /**
     *
     *
     * @param getBindings
     *            A set of injection bindings for the object graph.
     * @param injectMembersBindings
     *            A set of members injection bindings for the object graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are members dependencies, because the service is built with its no-argument
        // constructor and takes nothing through it.
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(supertype);
    }

    @Override
    public QUpFirebaseInstanceIDService get() {
        // Creates a new service on every call and fills its fields before returning it.
        QUpFirebaseInstanceIDService result = new QUpFirebaseInstanceIDService();
        injectMembers(result);
        return result;
    }

    /**
     * @param object
     *            An object to be injected with members.
     */
    @Override
    public void injectMembers(QUpFirebaseInstanceIDService object) {
        object.mBus = mBus.get();
        // The supertype's members are injected after mBus has been set.
        supertype.injectMembers(object);
    }

}
