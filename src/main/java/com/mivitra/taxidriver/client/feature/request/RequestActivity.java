/*
 * Shows one incoming job offer, a Book read from the intent extra under REQUEST_JOB, and lets the
 * driver accept or decline it before a countdown runs out. onCreate fills the views, starts the
 * countdown, plays sound and vibration and reports the offer as received over the socket.
 * Accepting sends "accept" or "acceptPre". The replies arrive in onSocketResponse, whose handlers
 * update BookDB and open the main screen or the trip list, or delete the book and show a message.
 * mIsAccepted, the countdown and the stored book are shared by these paths. onDestroy stops the
 * sound and vibration, cancels the timer and sends a queue event.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.SoundUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Activity
 *
 */
public class RequestActivity extends DriverActivity {

	/**
	 * Filled by member injection; onCreate uses it to show the up arrow only for assigned jobs.
	 */
	@Inject ActionBar 	mActionBar;
	@InjectView(R.id.tvCountDown)
	TextView 			tvCountDown;

	/**
	 * Request code for the calendar permission prompt, matched again in
	 * onRequestPermissionsResult.
	 */
	private final int 	REQUEST_CALENDAR = 102;
	private Book    	mBook;
	/**
	 * Seconds left on the offer. onTick rewrites it each second, so startTimer after a failed
	 * accept resumes from the last shown value rather than from the full interval.
	 */
	private long 		mTimer;
	/**
	 * True from the accept tap until a reply or a network error arrives; while it is set,
	 * onNoClick does nothing.
	 */
	private boolean 	mIsAccepted = false;
	private CountDownTimer mDownTimer;
	public static final String REQUEST_JOB = "rq";
	
	/**
	 * Returns null until onCreate has read the book from the intent.
	 */
	public String getBookId() {
		return (mBook != null)?mBook.getBookId():null;
	}
	
	public boolean isAccepted() {
		return mIsAccepted;
	}

	public void setIsAccepted(boolean isAccepted) {
		this.mIsAccepted = isAccepted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check whether the screen was reopened from the recent apps list
		int flag = getIntent().getFlags();
		// A launch from the recent apps list replays an old offer. The book is deleted unless it
		// is assigned, and the main screen is opened with FragmentEvent(1) and CLEAR_TOP.
		if((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			// drop the stale request and go back to the main screen
			mBook = (Book) getIntent().getSerializableExtra(REQUEST_JOB);
			if(mBook != null && !mBook.isAssignedJob())
				BookDB.getInstance(this).deleteBook(mBook.getBookId());
			Intent intent = new Intent(this,QUpMainActivity.class);
			intent.putExtra("event", new FragmentEvent(1));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		} else {
			mBook = (Book) getIntent().getSerializableExtra(REQUEST_JOB);
			initRequest(mBook);

			//tvCountDown text
			mTimer = Integer.parseInt(mBook.getOfferInterval()) / 1000;
			// The offer interval is a millisecond string, so "15000" leaves mTimer at 15 seconds;
			// a non-numeric value throws NumberFormatException from parseInt.
			startTimer();
			//sound + vibrate
			SoundUtils.soundRequest(this);
			SoundUtils.vibrate(this);

			//alert socket received new job
			try {
				// Reports receipt with bookId and bookFrom; a JSONException is only logged, and
				// the screen carries on.
				RequestEvent event = new RequestEvent(new JSONObject().put("bookId", mBook.getBookId())
						.put("bookFrom", mBook.getBookFrom()), "received", null);
				event.setMode(RequestEvent.WITH_OUT_ERROR);
				callSocket(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//assigned job: no accept/deny buttons
			if(mBook.isAssignedJob()) {
				// Assigned jobs cannot be accepted or declined here; only the up arrow or back
				// closes them.
				findById(R.id.btnNoThanksRequest).setVisibility(View.GONE);
				findById(R.id.btnAcceptJob).setVisibility(View.GONE);
			}
			mActionBar.setDisplayHomeAsUpEnabled(mBook.isAssignedJob());

		}

	}
	
	@Override
	protected int getLayoutResource() {
		
		return R.layout.request_activity;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the phone wakes for an offer that arrives while the screen is
		// off.
		turnOnScreen();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Set the screen to turn on
	 */
	private void turnOnScreen() {
		PowerManager powermanager = (PowerManager) getSystemService(Service.POWER_SERVICE);
		// Flags are added only while the screen is off, and they stay on the window afterwards.
		if(!powermanager.isScreenOn()) {
			Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	        
		}
	}

	private void initRequest(Book book) {
		((TextView) findById(R.id.tvCarType)).setText(book.getVehicleType());
		// The "--- ---" placeholder name leaves the passenger view untouched; a rank of 1 adds a
		// star drawing to the right of the name.
		if(!"--- ---".equals(book.getPsgName())) {
			((TextView) findById(R.id.tvPassRequest)).setText(book.getPsgName());
			if(book.getRank() == 1) {
				((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablePadding(8);
				((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_star,0);
			}
		}
		((TextView) findById(R.id.tvNote)).setText(book.getNote());
		((TextView) findById(R.id.tvAddressFromRequest)).setText(book.getPickup().getAddress());
		//trip type shown in the title
		String airportMode  = getString(R.string.one_way);
		// typeMode 1 to 4 picks the label put into the title; any other value keeps the one-way
		// label.
		switch(book.getTypeMode()) {
			case 1:
				airportMode = getString(R.string.from_air);
				break;
			case 2:
				airportMode = getString(R.string.to_air);
				break;
			case 3:
				airportMode = book.getPackageRateName();
				break;
			case 4:
				airportMode = getString(R.string.round_trip);
		}
		boolean isHideDes;
		// A non-empty pickup time marks an advance booking. It uses the reservation
		// hide-destination setting, hides the ETA block and shows the time formatted in the pickup
		// timezone. An empty one uses the on-demand setting.
		if(!TextUtils.isEmpty(book.getPickUpTime())) {
			isHideDes = OperationDB.getInstance(this).isHideDesRV(book.getVehicleType());
			setTitle(getString(R.string.in_advance,airportMode));
			findById(R.id.containETA).setVisibility(View.GONE);

			String pickUpTime = DateUtils.formatDate(book.getPickUpTime(),
					book.getPickup().getTimezone(), this);
			((TextView) findById(R.id.tvTimeRequest)).setText(pickUpTime);
		} else {
			isHideDes = OperationDB.getInstance(this).isHideDesOD(book.getVehicleType());
			setTitle(getString(R.string.on_demand_type,airportMode));
		}

		//get fare
		boolean isEbEnabled = OperationDB.getInstance(this).isEtaBeforeAccept(book.getVehicleType());
		// The estimate row shows only when it is enabled for this vehicle type and the fare is
		// above zero, but its text is set either way.
		findById(R.id.llEstimate).setVisibility(isEbEnabled && book.getFare() > 0  ? View.VISIBLE : View.GONE);
		((TextView) findById(R.id.tvEstimate)).setText(NumberUtils
				.roundNumber(FleetInfoDB.getInstance(this).getCurrencyISO(), book.getFare()));

		//Hide des
		if(!isHideDes) {
			// The destination shows only when the setting allows it and the address is present and
			// not empty.
			if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
				findById(R.id.containDes).setVisibility(View.VISIBLE);
				((TextView) findById(R.id.tvAddressToRequest)).setText(book.getDestination().getAddress());
			}
		}

		//time, distance
		String time = "N/A";
		String distance = "N/A";
		// The estimate is cast to int before the division, so 150 seconds gives "2 minutes";
		// values of zero or less keep "N/A".
		if(book.getEstimate() > 0) {
			String min = String.valueOf((int)book.getEstimate()/60);
			time = String.format("%s %s",min,getString(R.string.minutes));
		}
		if(book.getDistance() > 0) {
			String systemDis = FleetInfoDB.getInstance(this).getUnitDistance();
			// Distance is in metres, divided by 1609.344 for miles or by 1000 for kilometres, so
			// 3218.688 gives 2 miles.
			if ("mi".equals(systemDis)) {
				distance = String.format("%s %s", NumberUtils.roundNumber(book.getDistance() / 1609.344),getString(R.string.mile));
			} else {
				distance = String.format("%s %s",NumberUtils.roundNumber((book.getDistance() / 1000)),getString(R.string.km));
			}
		}
		((TextView) findById(R.id.tvTimeFromCar)).setText(time);
		((TextView) findById(R.id.tvDisFromCar)).setText(distance);
		
	}
	
	@Subscribe
	public void updateBookEvent(UpdateBookEvent event) {
		// Only the value 4 refreshes the note text; other values are ignored.
		if(event.isContinue() == 4) {
			((TextView) findById(R.id.tvNote)).setText(event.getBook().getNote());
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Sound, vibration and the timer are stopped first, so nothing keeps alerting or calls
		// finish after the screen is gone.
		SoundUtils.stopSound();
		SoundUtils.stopVibrate();
		cancelTimer();
		// Sends the queue action with this activity as the third argument, on every destroy, even
		// after an accept.
		callRemoveQueue();
		super.onDestroy();
	}

	private void cancelTimer() {
		if(mDownTimer != null) {
			mDownTimer.cancel();
		}
	}

	private void startTimer() {
		// Cancelling first keeps a single live timer, since each accept failure calls startTimer
		// again.
		cancelTimer();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Counts down from mTimer seconds, one tick per second. On finish, an unanswered
				// unassigned book is deleted and the screen closes.
				mDownTimer = new CountDownTimer(mTimer * 1000, 1000) {
					public void onTick(long millisUntilFinished) {
						//count down
						mTimer = millisUntilFinished / 1000;
						tvCountDown.setText(String.valueOf(mTimer));
					}

					public void onFinish() {
						//no answer
						//finish request screen
						if (!mBook.isAssignedJob())
							BookDB.getInstance(RequestActivity.this).deleteBook(mBook.getBookId());
						finish();
					}
				}.start();
			}
		});
	}

	private void callRemoveQueue() {
		RequestEvent event = new RequestEvent(mBook, RequestEvent.ACTION_QUEUE, this);
		event.setMode(RequestEvent.CALL_QUEUE_BOOK);
		callSocket(event);
	}

	@OnClick(R.id.btnAcceptJob)
	void onAcceptClick() {
		try {
			RequestEvent event;
			// Reservations send "acceptPre" and all others send "accept". The timer is cancelled
			// before sending, so the offer cannot expire while the reply is pending.
			if(!mBook.isReservation()) {
				event = new RequestEvent(new JSONObject().put("bookId", mBook.getBookId()), "accept", this);
			} else {
				event = new RequestEvent(new JSONObject().put("bookId", mBook.getBookId()), "acceptPre", this);
			}
			cancelTimer();
			mIsAccepted = true;
			Messages.showProgress(this);
			callSocket(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.btnNoThanksRequest)
	void onNoClick() {
		// Ignored while an accept is pending. Otherwise the book is deleted locally, "deny" is
		// sent and the screen closes.
		if(!mIsAccepted){
			BookDB.getInstance(this).deleteBook(mBook.getBookId());
			try {
				RequestEvent event = new RequestEvent(new JSONObject()
						.put("bookId", mBook.getBookId()),"deny",null);
				event.setMode(RequestEvent.WITH_OUT_ERROR);
				callSocket(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back on an assigned or missing book only closes the screen; otherwise it declines like
		// the No button.
		if(mBook == null || mBook.isAssignedJob()) {
			finish();
		} else onNoClick();
	}

	private void onAcceptResponse(Object args) {
		// Code 1 stops queue joining, sets status 2 and starts the trip, then goes home. Code 2
		// means the details changed: the book is deleted and the screen closes. Code 3 is a
		// timeout. Other codes do nothing.
		Integer result = (Integer) args;
		switch (result) {
			case 1:
				//stop join queue
				OperationDB.getInstance(this).setJoinQueue(false);
				//accept success now and detail job
				BookDB.getInstance(this).updateStatusAndStartTrip(mBook.getBookId(), 2);
				//open home screen
				goToHome();
				break;
			case 2:
				//job detail changed
				BookDB.getInstance(this).deleteBook(mBook.getBookId());
				Messages.showToast(this,R.string.accept_job_detail_changed,false);
				finish();
				break;
			// The countdown restarts from the remaining seconds, so the screen still closes if the
			// timeout message is never dismissed.
			case 3:
				//time out
				startTimer();
				//remove book
				BookDB.getInstance(RequestActivity.this).deleteBook(mBook.getBookId());
				Messages.showMessage(this,
						R.string.accept_job_time_out, new Messages.Listener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
		}
	}

	private void goToHome() {
		// goToHome and goToMyTrips differ only in the FragmentEvent value, 1 or 4; both clear the
		// top and finish this screen.
		Intent intent = new Intent(this,QUpMainActivity.class);
		intent.putExtra("event", new FragmentEvent(1));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void goToMyTrips() {
		Intent intent = new Intent(this,QUpMainActivity.class);
		intent.putExtra("event", new FragmentEvent(4));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSocketResponse(String name,Object args) {
		// Both accept replies reset mIsAccepted and close the progress dialog before handling the
		// result; "deny" and unknown names are ignored.
		switch (name) {
			case "accept":
				mIsAccepted = false;
				Messages.closeMessage();
				onAcceptResponse(args);
				break;
			case "acceptPre":
				mIsAccepted = false;
				Messages.closeMessage();
				onAcceptPreResponse(args);
				break;
			case "startTrip":
				onStartTripResponse(args);
				break;
			case "deny":
				break;
		}
	}

	private void onStartTripResponse(Object data) {
		JSONObject jsonObject = (JSONObject) data;
		// Stays 0 when "code" is missing, which falls to the default branch: the book is deleted
		// and an error message is shown.
		int result = 0;
		try {
			result = jsonObject.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (result) {
			case 1:
				BookDB.getInstance(this).updateStatusAndStartTrip(mBook.getBookId(), 2);
				goToHome();
				break;
			case 2:
				BookDB.getInstance(this).deleteBook(mBook.getBookId());
				Messages.showMessage(this,
						R.string.has_other_job, new Messages.Listener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
			case 3:
				BookDB.getInstance(this).deleteBook(mBook.getBookId());
				Messages.showMessage(this,
						R.string.driver_is_book_off, new Messages.Listener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
			default:
				BookDB.getInstance(this).deleteBook(mBook.getBookId());
				Messages.showMessage(this,
						R.string.error_cancel_job, new Messages.Listener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
		}
	}

	private void onAcceptPreResponse(Object args) {

		JSONObject data = (JSONObject) args;
		// Defaults to 3, so a reply without "code" is handled as a timeout.
		int result = 3;
		try {
			result = data.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (result) {
			case 1:
				try {
					// When start is true the trip begins now, as with a plain accept. When it is
					// false the book gets status 5 and a calendar reminder. The catch branch,
					// reached for example when "start" is missing, repeats the false path.
					boolean start = data.getBoolean("start");
					//stop join queue
					if(start) {
						//accept success now and detail job
						BookDB.getInstance(this).updateStatusAndStartTrip(mBook.getBookId(), 2);
						OperationDB.getInstance(RequestActivity.this).setJoinQueue(false);
						goToHome();
					} else {
						BookDB.getInstance(this).updateStatus(mBook.getBookId(),5);
						if(!HandleServerAction.addRemind(this,mBook)) {
							// If addRemind returns false, the driver is asked for calendar write
							// permission, and navigation waits for onRequestPermissionsResult.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
						} else {
							//Check has an onway job?
							if(BookDB.getInstance(this).isCancelTripOnWay()) {
								goToHome();
							} else {
								goToMyTrips();
							}
						}
					}
				} catch (Exception ex) {
					BookDB.getInstance(this).updateStatus(mBook.getBookId(),5);
					if(!HandleServerAction.addRemind(this,mBook)) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
					} else {
						//Check has an onway job?
						if(BookDB.getInstance(this).isCancelTripOnWay()) {
							goToHome();
						} else {
							goToMyTrips();
						}
					}
				}
				break;
			case 3:
			case 4:
				//time out
				startTimer();
				//remove book
				BookDB.getInstance(RequestActivity.this).deleteBook(mBook.getBookId());
				Messages.showMessage(this,
						R.string.accept_job_time_out, new Messages.Listener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
			// Taken by another driver: the book is deleted, and the countdown is restarted so the
			// screen closes even if the message stays open.
			case 2:
				//remove request
				BookDB.getInstance(RequestActivity.this).deleteBook(mBook.getBookId());
				//timeout request
				startTimer();
				Messages.showMessage(this,
						R.string.accept_job_by_other_driver, new Messages.Listener() {
							@Override
							public void onClick() {
								finish();
							}
						});
				break;
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//Received result here
		if (requestCode == REQUEST_CALENDAR && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			HandleServerAction.addRemind(this,mBook);
		}
		if (BookDB.getInstance(this).isCancelTripOnWay()) {
			goToHome();
		} else {
			goToMyTrips();
		}
	}

	@Override
	public void onRequestNetworkError() {
		// A failed request resumes the countdown from the remaining seconds and re-enables
		// declining.
		super.onRequestNetworkError();
		//Reset time
		startTimer();
		mIsAccepted = false;
	}
}
