/*
 * Binds MyTripsFragment's trip list view and its empty-state view from a layout through
 * ButterKnife's Finder, failing when either id is absent, and clears both fields again in reset.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.selection.SectionListView;

public class MyTripsFragment$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.trips.MyTripsFragment> implements butterknife.ButterKnife.Injector<T> {
    @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView names the field in its error when the id is missing; castView gives the
        // field's SectionListView type.
        view = finder.findRequiredView(source, R.id.lvMyBook, "field 'mListViewBook'");
        target.mListViewBook = finder.castView(view, R.id.lvMyBook, "field 'mListViewBook'");
        view = finder.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
        target.tvEmpty = view;
    }

    @Override public void reset(T target) {
        target.mListViewBook = null;
        target.tvEmpty = null;
    }
}
