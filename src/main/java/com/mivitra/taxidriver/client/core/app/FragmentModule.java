/*
 * A Dagger 1 module that has no provider methods and only lists fragment classes as injection
 * targets. Because of addsTo, it extends a graph built from ActivityModule, so those fragments get
 * their fields from that parent graph's bindings. library = true tells Dagger's compile-time check
 * not to demand that every binding in the module be used. The module must be plussed onto an
 * ActivityModule graph before any of the listed fragments are injected.
 */
package com.mivitra.taxidriver.client.core.app;

import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.location.SearchLocationFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

/**
 * Lets each DriverActivity graph inject the app's fragments (DriverActivity.inject). It provides
 * nothing of its own.
 */
@dagger.Module(
        injects = {
                HomeFragment.class,
                ProfileFragment.class,
                SearchLocationFragment.class,
                DropOffFragment.class,
                ReceiptFragment.class,
                InboxFragment.class,
                AboutFragment.class,
                PickUpFragment.class,
                ReportFragment.class,
                PendingReceiptFragment.class,
                MyTripsFragment.class,
                HardwareMeterFragment.class
        },
        addsTo = ActivityModule.class,
        library = true)
public class FragmentModule {

    // With no fields or provider methods, every instance is interchangeable, and a new one can be
    // handed to the graph each time.
    public FragmentModule() {
    }
}
