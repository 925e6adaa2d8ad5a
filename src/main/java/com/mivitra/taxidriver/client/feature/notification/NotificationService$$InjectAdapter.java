package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <a href="http://code.google.com/p/google-guice/wiki/Bindings>binding</a>
 * from members/com.mivitra.taxidriver.client.feature.notification.NotificationService to
 * members/com.mivitra.taxidriver.client.feature.notification.NotificationService
 * 
 * Wraps field and method injections for
 * {@link com.mivitra.taxidriver.client.feature.notification.NotificationService}
 * annotated fields and methods.
 * 
 * 
 * 
 */
public final class NotificationService$$InjectAdapter extends Binding<NotificationService> implements
		Provider<NotificationService>, MembersInjector<NotificationService> {
	private Binding<QUpNotificationManager> mNotificationManager;
	/**
	 * Lets any injectable members declared on FirebaseMessagingService be filled along with this
	 * class's own field.
	 */
	private Binding<FirebaseMessagingService> supertype;

	public NotificationService$$InjectAdapter() {
		super("com.mivitra.taxidriver.client.feature.notification.NotificationService",
				"members/com.mivitra.taxidriver.client.feature.notification.NotificationService", false,
				NotificationService.class);
	}
	
	/**
	 * 
	 * 
	 * @param linker
	 *            The DI framework used to link dependencies
	 */
	@Override
	public void attach(Linker linker) {
		mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding(
				"com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", NotificationService.class,
				getClass().getClassLoader());
		// mustHaveInjections is false and library is true, so this lookup does not fail when the
		// supertype declares nothing to inject.
		supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService",
				NotificationService.class, getClass().getClassLoader(), false, true);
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
		// Both entries are members dependencies; the service is created with its no-argument
		// constructor.
		injectMembersBindings.add(mNotificationManager);
		injectMembersBindings.add(supertype);
	}

	@Override
	public NotificationService get() {
		// Makes a new service and fills its fields before returning it.
		NotificationService result = new NotificationService();
		injectMembers(result);
		return result;
	}
	
	/**
	 * @param object
	 *            An object to be injected with members.
	 */
	@Override
	public void injectMembers(NotificationService object) {
		object.mNotificationManager = mNotificationManager.get();
		// This class's field is set first, then the supertype's members.
		supertype.injectMembers(object);
	}

}
