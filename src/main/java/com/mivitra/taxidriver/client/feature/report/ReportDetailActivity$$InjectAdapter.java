package com.mivitra.taxidriver.client.feature.report;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for ReportDetailActivity. It sets mActionBar and then injects the members
 * declared by DriverActivity.
 */
public final class ReportDetailActivity$$InjectAdapter
        extends Binding<ReportDetailActivity> implements Provider<ReportDetailActivity>,
		MembersInjector<ReportDetailActivity> {
	private Binding<DriverActivity> supertype;
	private Binding<ActionBar> mActionBar;

	public ReportDetailActivity$$InjectAdapter() {
		super("com.mivitra.taxidriver.client.feature.report.ReportDetailActivity",
				"members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity",
				false, ReportDetailActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// ActionBar is looked up by its class name as key, so that name must match the binding
		// provided elsewhere in the graph.
		mActionBar = (Binding<ActionBar>) linker.requestBinding(
				"android.support.v7.app.ActionBar", ReportDetailActivity.class,
				getClass().getClassLoader());
		supertype = (Binding<DriverActivity>) linker.requestBinding(
				"members/com.mivitra.taxidriver.client.core.app.DriverActivity",
				ReportDetailActivity.class, getClass().getClassLoader(),
				false, true);
	}

	/**
	 * Used internally to collect dependencies for bindings.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mActionBar);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns the fully injected instance of {@code ReportDetailActivity} with its
	 * dependencies.
	 */
	@Override
	public ReportDetailActivity get() {
		ReportDetailActivity result = new ReportDetailActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields of {@code object}.
	 */
	@Override
	public void injectMembers(ReportDetailActivity object) {
		// The subclass field is set first, then the supertype's members are injected into the same
		// object.
		object.mActionBar = mActionBar.get();
		supertype.injectMembers(object);
	}
}
