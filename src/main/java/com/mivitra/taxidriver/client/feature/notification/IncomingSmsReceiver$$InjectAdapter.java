package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <a href="http://code.google.com/p/google-guice/wiki/Bindings>binding</a>
 * from members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver to
 * members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver
 * 
 * Wraps field and method injections for
 * {@link com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver}
 * annotated fields and methods.
 * 
 * 
 * 
 * 
 */
public final class IncomingSmsReceiver$$InjectAdapter extends Binding<IncomingSmsReceiver> implements
		Provider<IncomingSmsReceiver>, MembersInjector<IncomingSmsReceiver> {
	/**
	 * Resolved in attach; it must be set before injectMembers or get is called.
	 */
	private Binding<Bus> mBus;

	public IncomingSmsReceiver$$InjectAdapter() {
		// The first key supplies whole instances and the "members/" key only fills fields; false
		// means each request gets a new, non-singleton receiver.
		super("com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver",
				"members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", false,
				IncomingSmsReceiver.class);
	}
	
	/**
	 * 
	 * 
	 * @param linker
	 *            The DI framework used to link dependencies
	 */
	@Override
	public void attach(Linker linker) {
		// The key is the Bus class name, so whichever module provides Bus in the graph decides
		// which bus the receiver posts to.
		mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", IncomingSmsReceiver.class,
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
		// Listed only as a members dependency, because the receiver is built with its no-argument
		// constructor and takes nothing through it.
		injectMembersBindings.add(mBus);
	}

	@Override
	public IncomingSmsReceiver get() {
		// Builds a fresh receiver on every call and fills its fields before returning it.
		IncomingSmsReceiver result = new IncomingSmsReceiver();
		injectMembers(result);
		return result;
	}
	
	/**
	 * @param object
	 *            An object to be injected with members.
	 */
	@Override
	public void injectMembers(IncomingSmsReceiver object) {
		// Writes the package-private field directly, so the field must stay non-private.
		object.mBus = mBus.get();
	}

}
