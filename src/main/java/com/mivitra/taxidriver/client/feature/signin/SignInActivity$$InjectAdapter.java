/*
 * Dagger binding that creates SignInActivity and injects its fields. attach asks the linker for
 * two bindings: one for the ActionBar field and one for the members of the DriverActivity
 * superclass. getDependencies reports both as member-injection dependencies, and get and
 * injectMembers use them, so attach must run before either.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Framework class. Don't edit manually.
 *
 * Injection Adapter for {@link SignInActivity}.
 *
 */
public final class SignInActivity$$InjectAdapter extends Binding<SignInActivity> implements MembersInjector<SignInActivity>, Provider<SignInActivity>{
    private Binding<ActionBar> mActionBar;


    private Binding<DriverActivity> supertype;

    @SuppressWarnings("unchecked")
    public SignInActivity$$InjectAdapter() {
        // The false argument marks the binding as not a singleton, so each get() call builds and
        // injects a new activity.
        super("com.mivitra.taxidriver.client.feature.signin.SignInActivity", "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", false, SignInActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignInActivity.class, getClass().getClassLoader());

        supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", SignInActivity.class, getClass().getClassLoader(),/* mustHaveInjections */ false, /* library */true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mActionBar);

        injectMembersBindings.add(supertype);
    }

    @Override
    public SignInActivity get() {
        SignInActivity result = new SignInActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SignInActivity object) {
        object.mActionBar = mActionBar.get();

        // Superclass fields are injected after this class's own field, by handing the same object
        // to the DriverActivity members binding.
        supertype.injectMembers(object);
    }

}
