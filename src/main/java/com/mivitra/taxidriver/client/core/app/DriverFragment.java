/*
 * Base class for the driver app's screens. When its view is created, it injects itself through the
 * hosting DriverActivity, recolours the action bar and the heading, registers with the event bus,
 * inflates the subclass layout and fills the bottom status strip. onDestroyView unregisters from
 * the bus and drops the activity reference. Most helpers forward to that activity only while it is
 * set, and otherwise do nothing or return null or 0. onResume reports a screen view to the
 * analytics tracker.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public abstract class DriverFragment extends Fragment implements QUpListener {
	/**
	 * Holds the runtime subclass's simple name, e.g. "HomeFragment", and is also the source of the
	 * analytics screen name.
	 */
	public final String TAG  = getClass().getSimpleName();
	/**
	 * Set in onCreateView and cleared in onDestroyView, and the helpers null-check it, so their
	 * calls outside that window are skipped.
	 */
	private DriverActivity mActivity;
	@Inject protected Bus mBus;
	/****************************************************************************
	 * Abstract
	 ****************************************************************************/
	protected abstract int getLayoutResource();
	/****************************************************************************
	 * Override
	 ****************************************************************************/

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView");
		// The host must be a DriverActivity or this cast throws. Injection must come before
		// mBus.register below, since mBus stays null until inject fills it.
		mActivity = (DriverActivity) getActivity();
		mActivity.inject(this);
		// HomeFragment keeps its own action bar background, while every other screen resets it to
		// the theme's colorPrimary.
		if(this instanceof HomeFragment){
			//do nothing
		}else{
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = mActivity.getTheme();
			// With resolveRefs true, references are followed, so typedValue.data ends up holding
			// the colour value itself.
			theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
			ActionBar supportActionBar = mActivity.getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setBackgroundDrawable(new ColorDrawable(typedValue.data));
			}
		}
		// The heading view belongs to the activity layout, and when it is absent the recolouring
		// is skipped.
		if(findViewByIdInActivity(R.id.viewHeading)!=null){
			findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
		}

		// Registered here and unregistered in onDestroyView, which pairs one register with one
		// unregister for each view lifetime.
		mBus.register(this);
		View view = inflater.inflate(getLayoutResource(), container, false);
		// Binds the annotated views first, and setBottomStatus then reads the same inflated view.
		ButterKnife.inject(this, view);
		setBottomStatus(view);
		return view;
	}

	@Override
	public void onSocketResponse(String response, Object optional) {
	}

	@Override
	public void onRequestNetworkError() {
		Messages.showToast(getActivity(),R.string.error_connection, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mActivity != null){
			DriverApplication application = (DriverApplication) mActivity.getApplication();
			if (null != application) {
				Tracker tracker = application.getTracker();
				// For example, "PickUpFragment" becomes the screen name "PickUp". replace removes
				// every occurrence of "Fragment".
				String screenName = TAG.replace("Fragment", "");
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
		Log.i(TAG,"onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// From here on the forwarding helpers stop reaching the activity.
		mActivity = null;
		mBus.unregister(this);
		Log.i(TAG, "onDestroyView");
	}

	protected void schedule(Action0 action)
	{
		// Posting to the main looper means the action runs later on the UI thread, even when
		// schedule is called from that thread.
		new Handler(Looper.getMainLooper()).post(new ScheduledAction(action));
	}

	protected final int getColor(int id) {
		return (mActivity != null) ? ContextCompat.getColor(mActivity, id) : id;
	}

	protected final void startActivity(Class<? extends DriverActivity> mClass){
		Intent intent = new Intent(getActivity(),mClass);
		// If the target activity is already in the task, the activities above it are closed and it
		// comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected final void setTitle(int titleId) {
		if (mActivity != null) {
			ActionBar supportActionBar = mActivity.getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setTitle(titleId);
			}
		}
	}

	protected final void setTitle(String title) {
		if (mActivity != null) {
			ActionBar supportActionBar = mActivity.getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setTitle(title);
			}
		}
	}

	protected final void runOnUiThread(Runnable action) {
		if (mActivity != null) mActivity.runOnUiThread(action);
	}

	protected final void addQueueEvent(Object object) {
		if (mActivity != null) {
			mActivity.addQueueEvent(object);
		}
	}

	protected final void callSocket(RequestEvent requestEvent) {
		if (mActivity != null) {
			mActivity.callSocket(requestEvent);
		}
	}
	protected final void wakeUpServicePickUp(){ if (mActivity != null) mActivity.wakeUpServicePickUp();}

	protected int getHardwareConnectionState(){
		// Returns 0 while no activity is attached.
		return mActivity != null ? mActivity.getHardwareConnectionState() : 0;
	}

	public String getHardwareName(){
		return mActivity != null ? mActivity.getHardwareName() : null;
	}
	protected View findViewByIdInActivity(int id){
		// Searches the activity's view hierarchy, not this fragment's own layout.
		return mActivity != null ? mActivity.findViewById(id) : null;
	}
	protected Location getCurrentLocation(QUpListener listener) {
		// The listener is handed on to the activity, and the result is null while detached.
		return mActivity != null ? mActivity.getCurrentLocation(listener) : null;
	}

	protected Location getCurrentLocation() {
		return mActivity != null ? mActivity.getCurrentLocation() : null;
	}
	/**
	 * Fills the optional bottom status strip from static status fields of DriverActivity. Any
	 * exception is printed and swallowed, so a faulty strip does not abort view creation.
	 */
	protected void setBottomStatus(View view){
		try{
			LinearLayout llStatus =getLLStatusBottom(view);
			if(llStatus != null){
				TextView tv3G = (TextView)llStatus.findViewById(R.id.tv3G);
				// The label and the status text are joined before being parsed as HTML, so either
				// string may carry markup.
				tv3G.setText(Html.fromHtml(getString(R.string.three_g) + getString(DriverActivity.current3GStatus)));
				TextView tvGPS = (TextView)llStatus.findViewById(R.id.tvGPS);
				tvGPS.setText(Html.fromHtml(getString(R.string.gps) + getString(DriverActivity.currentGPSStatus)));
				TextView tvMeter = (TextView)llStatus.findViewById(R.id.tvMeter);
				boolean isConnectHardwareMeter = FleetInfoDB.getInstance(getActivity()).getHardwareMeter();
				boolean isTaxiGroup = "unicabdriver".equalsIgnoreCase("taxigroupdriver");
				// The meter row appears when either flag is true and shows connect or disconnect
				// text based on DriverActivity.currentHWStatus. Otherwise it is hidden.
				if(isConnectHardwareMeter || isTaxiGroup){
					tvMeter.setVisibility(View.VISIBLE);
					tvMeter.setText(DriverActivity.currentHWStatus ?
							Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect)) :
							Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
				}else{
					llStatus.findViewById(R.id.tvMeter).setVisibility(View.GONE);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the layout has no ll_status_bottom, and setBottomStatus then leaves the
	 * view untouched.
	 */
	private LinearLayout getLLStatusBottom(View view){
		LinearLayout llStatus = null;
		try{
			llStatus = (LinearLayout)view.findViewById(R.id.ll_status_bottom);
		}catch (Exception e){
			e.printStackTrace();
		}
		return llStatus;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i(TAG,"onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG,"onDetach");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG,"onStart");
	}

}
