/*
 * Binds the views of a FleetCodeActivity layout to its fields and wires two click handlers, and
 * reset clears those fields again. inject looks up every id through the Finder against the given
 * source, so each listed view must exist in the layout, or the lookup fails with the quoted
 * description.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class FleetCodeActivity$$ViewInjector<T extends FleetCodeActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edtFleetCode, "field 'edtFleetCode'");
        target.edtFleetCode = finder.castView(view, R.id.edtFleetCode, "field 'edtFleetCode'");
        view = finder.findRequiredView(source, R.id.tvCitySelected, "field 'tvCitySelected'");
        target.tvCitySelected = finder.castView(view, R.id.tvCitySelected, "field 'tvCitySelected'");
        view = finder.findRequiredView(source, R.id.llMain, "field 'llMain'");
        target.llMain = finder.castView(view, R.id.llMain, "field 'llMain'");
        view = finder.findRequiredView(source, R.id.tvSelectCity, "field 'tvSelectCity' and method 'onSelectCityClick'");
        target.tvSelectCity = finder.castView(view, R.id.tvSelectCity, "field 'tvSelectCity'");
        // A debouncing listener, so rapid repeated taps are collapsed into a single
        // onSelectCityClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSelectCityClick();
            }
        });
        // The continue button is wired only to a method and is never stored in a field, which is
        // why reset has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.OnContinueClick();
            }
        });
    }

    /**
     * Only the four stored views are nulled; the listeners set in inject stay attached to their
     * views.
     */
    @Override public void reset(T target) {
        target.edtFleetCode = null;
        target.tvCitySelected = null;
        target.llMain = null;
        target.tvSelectCity = null;
    }
}
