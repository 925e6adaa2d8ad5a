/*
 * Shows the driver's weekly shift, filling one text view per weekday from OperationDB when the
 * activity is created, and closes with a slide animation from both the action-bar home button and
 * the back key.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.model.setting.Shift;

public class ShiftActivity extends DriverActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShift();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.shift_activity;
	}
	
	/**
	 * Each day's value from the stored shift goes straight into its view.
	 */
	private void setShift() {
		Shift shift = OperationDB.getInstance(this).getShift();
		((TextView)findById(R.id.tvMon)).setText(shift.getMon());
		((TextView)findById(R.id.tvTue)).setText(shift.getTue());
		((TextView)findById(R.id.tvWed)).setText(shift.getWed());
		((TextView)findById(R.id.tvThu)).setText(shift.getThu());
		((TextView)findById(R.id.tvFri)).setText(shift.getFri());
		((TextView)findById(R.id.tvSat)).setText(shift.getSat());
		((TextView)findById(R.id.tvSun)).setText(shift.getSun());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		switch (item.getItemId()) {
			case android.R.id.home:
				onHomeClick();
				value = true;
				break;
			default:
				value = super.onOptionsItemSelected(item);
		}
		
		return value;
	}

	/**
	 * Both exit paths run through here, so finish is always paired with the from_right_to_left
	 * enter animation and no exit animation.
	 */
	private void onHomeClick() {
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
	}

	@Override
	public void onBackPressed() {
		onHomeClick();
	}
}
