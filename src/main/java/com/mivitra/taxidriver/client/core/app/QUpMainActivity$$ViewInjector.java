/*
 * Binds the main activity's drawer views once its layout exists. inject looks up drawer_layout,
 * left_drawer and drawer_left through the Finder, which reports the quoted field description if a
 * view is missing or has the wrong type, then stores them in the target's fields. It also routes
 * item clicks on the list to onItemMenuClick. reset clears the same three fields.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mivitra.taxidriver.R;

public class QUpMainActivity$$ViewInjector<T extends QUpMainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'onItemMenuClick'");
    target.mDrawerList = (ListView) finder.castView(view, R.id.left_drawer, "field 'mDrawerList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is forwarded; the view and the row id are dropped.
          target.onItemMenuClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.drawer_left, "field 'mDrawerLeft'");
    target.mDrawerLeft = (RelativeLayout) finder.castView(view, R.id.drawer_left, "field 'mDrawerLeft'");
  }

  @Override public void reset(T target) {
    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerLeft = null;
  }
}
