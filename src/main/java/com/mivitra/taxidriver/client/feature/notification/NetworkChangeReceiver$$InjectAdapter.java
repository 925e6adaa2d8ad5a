package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <a href="http://code.google.com/p/google-guice/wiki/Bindings>binding</a>
 * from members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver to
 * members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver
 * 
 * Wraps field and method injections for
 * {@link com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver}
 * annotated fields and methods.
 * 
 * 
 * 
 * 
 */
public final class NetworkChangeReceiver$$InjectAdapter extends Binding<NetworkChangeReceiver> implements
		Provider<NetworkChangeReceiver>, MembersInjector<NetworkChangeReceiver> {
	/**
	 * Resolved in attach; injectMembers dereferences it, so attach must run first.
	 */
	private Binding<Bus> mBus;

	public NetworkChangeReceiver$$InjectAdapter() {
		// The "members/" key fills fields only, and false marks the binding as non-singleton, so
		// each get makes a new receiver.
		super("com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver",
				"members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", false,
				NetworkChangeReceiver.class);
	}
	
	/**
	 * 
	 * 
	 * @param linker
	 *            The DI framework used to link dependencies
	 */
	@Override
	public void attach(Linker linker) {
		// Requested by the Bus class name, so the receiver gets whatever Bus the graph provides.
		mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", NetworkChangeReceiver.class,
				getClass().getClassLoader());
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
		// A members dependency only, since the receiver has a no-argument constructor.
		injectMembersBindings.add(mBus);
	}

	@Override
	public NetworkChangeReceiver get() {
		// A new receiver on every call, with its fields filled before it is returned.
		NetworkChangeReceiver result = new NetworkChangeReceiver();
		injectMembers(result);
		return result;
	}
	
	/**
	 * @param object
	 *            An object to be injected with members.
	 */
	@Override
	public void injectMembers(NetworkChangeReceiver object) {
		// Assigns the package-private field directly, so that field cannot become private.
		object.mBus = mBus.get();
	}

}
