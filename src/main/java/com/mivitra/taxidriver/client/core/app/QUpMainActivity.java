/*
 * Runs the driver's main screen: a navigation drawer whose menu items swap fragments into
 * content_frame, plus bus and socket callbacks that switch screens from outside the menu.
 * onItemMenuClick (menu taps) and updateFragment (FragmentEvent posts and intents) both set
 * mCurrentPosition and the list highlight, then schedule a fragment replace. onCurrentJobClick
 * maps the stored booking's status to a screen and may start a ticket-detail request instead.
 * onSocketResponse finishes that request by caching and showing the receipt, or handles logout by
 * opening sign-in. mCurrentPosition is the shared state that decides which tap is ignored and what
 * back does.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.menu.MenuItem;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class QUpMainActivity extends DriverActivity {
	/**
	 * Bundle key under which mCurrentPosition survives recreation.
	 */
	static final String CURRENT_MENU = "currentMenu";
	@InjectView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
	@InjectView(R.id.drawer_left) RelativeLayout mDrawerLeft;
	@InjectView(R.id.left_drawer) ListView mDrawerList;
	@Inject ActionBar mActionBar;
	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer position of the screen on show; -1 means none yet, so the first tap on any position
	 * is never skipped as a repeat.
	 */
	private int mCurrentPosition = -1;

	public void setCurrentPosition(int pos){
		this.mCurrentPosition = pos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startServiceNotRunning();
        super.onCreate(savedInstanceState);
        // Must run before the onItemMenuClick below, which reads the list adapter that initMenu
        // installs.
        initMenu();

        // Fresh start: a FragmentEvent in the launch intent decides the first screen; without one,
        // the item with id 1 is opened.
        if (savedInstanceState == null){
			if (getIntent() != null) {
				FragmentEvent event = (FragmentEvent) getIntent().getSerializableExtra("event");
				if (event != null) {
					updateFragment(event);
					return;
				}
            }
			int position = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
			onItemMenuClick(position);
        }
        else {
            // On recreation only the position is restored (default 0); the fragment already in
            // content_frame is restored by the FragmentManager, so none is created here.
            mCurrentPosition = savedInstanceState.getInt(CURRENT_MENU, 0);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the position keeps a tap on the current item a no-op after recreation.
		outState.putInt(CURRENT_MENU, mCurrentPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The order of add calls sets the drawer positions, and id 6 is added only when the fleet
	 * needs a hardware meter, so later positions shift. With the meter, about (7) sits at position
	 * 6 and exit (8) at 7; without it, at 5 and 6. Callers therefore look positions up by id
	 * instead of using fixed numbers.
	 */
	private void initMenu(){
		// menu ids: 0 profile, 1 my job, 2 my trips, 4 report, 5 inbox, 6 hardware meter, 7 about, 8 exit
		MenuAdapter adapter = new MenuAdapter(this);
		adapter.add(new MenuItem(1, R.string.menuMyJob, R.drawable.menu_current_job));
		adapter.add(new MenuItem(0, R.string.menuProfile, R.drawable.menu_profile));
		adapter.add(new MenuItem(2, R.string.menu_my_trip, R.drawable.menu_my_trips));
		adapter.add(new MenuItem(4, R.string.menuReport, R.drawable.menu_report));
		adapter.add(new MenuItem(5, R.string.menu_inbox, R.drawable.menu_inbox));
		if (FleetInfoDB.getInstance(this).isRequireHardwareMeter())
			adapter.add(new MenuItem(6, R.string.hardware_meter, R.drawable.menu_meter));
		adapter.add(new MenuItem(7, R.string.about, R.drawable.menu_about));
		adapter.add(new MenuItem(8, R.string.exit, R.drawable.menu_exit));

		mDrawerList.setAdapter(adapter);

		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				mToolbar,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Opening the drawer hides the soft keyboard so it does not cover the menu.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
			}
		};
		// Used while the drawer indicator is off; action 1 is the event updateActionBar handles by
		// turning the indicator back on.
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBus.post(new ToolBarNavigationEvent(1));
			}
		});
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// The drawer always starts closed, whatever state it was in.
		mDrawerLayout.closeDrawer(mDrawerLeft);

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(false);
		}
	}

    /**
     * Closing the drawer is scheduled, not done at once. A tap on the current position does
     * nothing else. Otherwise the item id picks a fragment; ids not listed in the switch, exit,
     * and a current job whose receipt is being fetched leave it null, so the highlight and
     * mCurrentPosition stay on the previous item.
     */
    @OnItemClick(R.id.left_drawer) public void onItemMenuClick(final int position) {
        schedule(new Action0() {
            @Override
            public void call() {
                mDrawerLayout.closeDrawers();
            }
        });

        // Compares positions, not ids, so this relies on the adapter not being rebuilt after
        // initMenu.
        if (position != mCurrentPosition) {
            MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(position);
            Fragment fragment = null;
            switch (menuItem.getId()) {
                case 0:
                    fragment = new ProfileFragment();
                    break;

                case 1:
                    Book book = BookDB.getInstance(this).getBooking();
                    fragment = onCurrentJobClick(book);
                    // No fragment here means the receipt is being fetched. The response moves
                    // the position to this item when it opens the receipt.
                    break;

                case 4:
                    fragment = new ReportFragment();
                    break;

                case 7:
                    fragment = new AboutFragment();
                    break;

                case 2:
                    fragment = new MyTripsFragment();
                    break;

                case 5:
                    fragment = new InboxFragment();
                    fragment.setArguments(new Bundle());
                    break;

                case 6:
                    fragment = new HardwareMeterFragment();
                    break;

                case 8:
                    // Exit asks for confirmation first when a booking is stored, else when the
                    // driver is in a queue; only with neither does it log out at once. Cancelling
                    // puts the highlight back on the item still on show.
                    if (BookDB.getInstance(this).getBooking() != null) {
                        Messages.showMessageConfirm(this, R.string.warning_has_job,
                                new Messages.Listener() {
                                    @Override
                                    public void onClick() {
                                        requestExit();
                                    }
                                }, new Messages.Listener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerList.setSelection(mCurrentPosition);
                                        mDrawerList.setItemChecked(mCurrentPosition, true);
                                        mDrawerToggle.setDrawerIndicatorEnabled(true);
                                    }
                                });
                    } else if (OperationDB.getInstance(this).isJoinedQueue()) {
                        Messages.showMessageConfirm(this, R.string.warning_has_queue,
                                new Messages.Listener() {
                                    @Override
                                    public void onClick() {
                                        requestExit();
                                    }
                                }, new Messages.Listener() {
                                    @Override
                                    public void onClick() {
                                        mDrawerList.setSelection(mCurrentPosition);
                                        mDrawerList.setItemChecked(mCurrentPosition, true);
                                        mDrawerToggle.setDrawerIndicatorEnabled(true);
                                    }
                                });
                    } else {
                        requestExit();
                    }
                    break;
            }
            if (fragment != null) {
                // The position is stored before the replace runs, so a second tap on the same item
                // is ignored even while the transaction is still pending.
                mCurrentPosition = position;
                mDrawerList.setSelection(position);
                mDrawerList.setItemChecked(position, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);

                final Fragment frag = fragment;
                schedule(new Action0() {
                    @Override
                    public void call() {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // replace removes whatever fragment is in content_frame, so only one
                        // screen is ever held there.
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, frag)
                                .commit();
                    }
                });
            }
        }
	}

    /**
     * After a failed request the highlight goes back to mCurrentPosition, which a tap that started
     * a request did not change. runOnUiThread runs the block at once when already on the main
     * thread.
     */
    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        });
    }

    /**
     * Sends a logout request; the answer arrives in onSocketResponse, which opens sign-in and
     * finishes this activity.
     */
    private void requestExit(){//like log out currentDriver
        RequestEvent event = new RequestEvent(QUPService.ACTION_LOG_OUT, this);
        event.setMode(RequestEvent.LOG_OUT);
        callSocket(event);
    }

	/**
	 * Action 0 hides the drawer icon so the up arrow shows, action 1 brings the drawer icon back;
	 * other values change nothing. syncState then redraws the icon either way.
	 */
	@Subscribe public void updateActionBar(ToolBarNavigationEvent event){
		final int action = event.getAction();
		switch (action){
		case 0:
			mDrawerToggle.setDrawerIndicatorEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			break;
		case 1:
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			break;
		default:
			break;
		}
		mDrawerToggle.syncState();
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same event path as onCreate, for an intent delivered to the running activity.
		FragmentEvent event = (FragmentEvent) intent.getSerializableExtra("event");
		if (event != null) {
            updateFragment(event);
		}
	}

    /**
     * Each action first moves mCurrentPosition to the drawer item it belongs to, looked up by id.
     * Actions 5, 6 and 7 replace the fragment themselves and leave fragment null, so the shared
     * tail below is skipped for them. Unknown actions change nothing but the drawer.
     */
    @Subscribe public synchronized void updateFragment(FragmentEvent event) {
		schedule(new Action0() {
			@Override
			public void call() {
				mDrawerLayout.closeDrawers();
			}
		});
		
		Fragment fragment = null;
        int action;
		action = event.getAction();
        switch (action){
			case 1:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
				Book book = BookDB.getInstance(this).getBooking();
				// A null result here means the receipt is being fetched; mCurrentPosition already
				// points at item 1 and the response screen keeps it there.
				fragment = onCurrentJobClick(book);
				break;
			case 2:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(5);
				Inbox inbox = (Inbox) event.getModel();
				fragment = new InboxFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("NewInbox", inbox);
				fragment.setArguments(bundle);
				break;
			case 3:
				book = (Book) event.getModel();
				// A booking whose trip has not started opens with the up arrow instead of the
				// drawer icon and highlights the item with id 2, though the screen still comes
				// from the booking's status.
				if (book.isStartTrip()) {
					mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
				} else {
					updateActionBar(new ToolBarNavigationEvent(0));
					mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
				}
				fragment = onCurrentJobClick(book);
				// Only a PickUpFragment gets the event's booking as an argument; other screens
				// read their own data.
				if (fragment != null && fragment instanceof PickUpFragment) {
					bundle = new Bundle();
					bundle.putSerializable("book", book);
					fragment.setArguments(bundle);
				}
				break;
			case 4:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(2);
				fragment = new MyTripsFragment();
				break;
			case 5:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
				FragmentManager fragmentManager = getSupportFragmentManager();
				HomeFragment homeFragment = new HomeFragment();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, homeFragment)
						.commit();
				// Running the transaction at once attaches the fragment before processHailingCab
				// is called on it below.
				fragmentManager.executePendingTransactions();
				mDrawerList.setSelection(mCurrentPosition);
				mDrawerList.setItemChecked(mCurrentPosition, true);
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				homeFragment.processHailingCab(false);
				break;
			case 6:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
				fragmentManager = getSupportFragmentManager();
				PickUpFragment pickUpFragment = new PickUpFragment();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, pickUpFragment)
						.commit();
				fragmentManager.executePendingTransactions();
				mDrawerList.setSelection(mCurrentPosition);
				mDrawerList.setItemChecked(mCurrentPosition, true);
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				pickUpFragment.callSocketPickUpWithMeter();
				break;
			case 7:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
				fragmentManager = getSupportFragmentManager();
				DropOffFragment dropOffFragment = new DropOffFragment();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, dropOffFragment)
						.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
				mDrawerList.setSelection(mCurrentPosition);
				mDrawerList.setItemChecked(mCurrentPosition, true);
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				// The model is either a CarInfo or a RideInfo; anything else falls to the RideInfo
				// cast.
				if (event.getModel() instanceof CarInfo)
					dropOffFragment.processDropOffHardwareMeter((CarInfo) event.getModel(), true);
				else
					dropOffFragment.processDropOffHardwareMeter((RideInfo) event.getModel(), true);
				break;
			case 8:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(6);
				fragment = new HardwareMeterFragment();
				Bundle b = new Bundle();
                // The model must be a Boolean here; it is stored under is_pulsar for the meter
                // screen.
                b.putBoolean("is_pulsar", (Boolean) event.getModel());
				fragment.setArguments(b);
				break;
			case 9:
				mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(4);
				fragment = new ReportFragment();
				// The cancel message is shown only when the model is a TripEvent; the report
				// screen opens either way.
				if (event.getModel() != null && event.getModel() instanceof TripEvent) {
					showMessageCancel((TripEvent) event.getModel());
				}
				break;
			default:
				break;
		}
		
		// Same highlight-then-schedule order as onItemMenuClick, but without the same-position
		// check, so an event always replaces the screen.
		if(fragment != null){
			mDrawerList.setSelection(mCurrentPosition);
			mDrawerList.setItemChecked(mCurrentPosition, true);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			final Fragment frag = fragment;
			schedule(new Action0() {
				@Override
				public void call() {
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, frag)
							.commit();
				}
			});
		}
	}

	private void showMessageCancel(TripEvent event) {
		// Only action 1 shows a message. The event object is read as JSON text and its message
		// field is displayed; if it does not parse or lacks that field, the error is logged and
		// nothing is shown.
		if (event.getAction() == 1) {
			try {
				JSONObject obj = new JSONObject(String.valueOf(event.getObject()));
				String message = obj.getString("message");
				Messages.showMessage(this, message);
			} catch (JSONException ex){
				ex.printStackTrace();
			}
		}
	}

    /**
     * Maps a booking to its screen. No booking means the home screen. Booked or confirmed opens
     * pick-up, engaged opens drop-off, and stopped opens the receipt screen with whatever receipt
     * is stored. Dropped off shows a cached receipt, or, when none is stored, sends a
     * ticket-detail request and returns null so callers replace nothing yet. Any other status
     * opens pick-up only when the booking is canceled with value 1 and its trip has started,
     * otherwise home.
     */
    private Fragment onCurrentJobClick(Book book){
    	Fragment fragment;
        if(book != null){
	        switch (book.getStatus()) {
	            case Book.BOOKED:
	            case Book.CONFIRM:
	            	fragment = new PickUpFragment();
	                break;
	
	            case Book.ENGAGED:
	            	fragment = new DropOffFragment();
	                break;
	
	            case Book.DROPPED_OFF:
                    Receipt receipt = ReceiptDB.getInstance(this).getReceipt();
                    if (receipt == null){
                        // receipt not cached yet: fetch it, the response opens the receipt screen
                        callSocket(new RequestEvent(QUPService.ACTION_GET_TICKET_DETAIL, this));
                        return null;
                    }
                    else {
                        return gotoPendingReceiptActivity(receipt);
                    }

	            case Book.STOPPED:
	            	receipt = ReceiptDB.getInstance(this).getReceipt();
	            	fragment = gotoPendingReceiptActivity(receipt);
	                break;
	
	            default:
	            	if(book.getCanceled() == 1 && book.isStartTrip())
	            		fragment = new PickUpFragment();
	            	else fragment = new HomeFragment();
	                break;
	        }
        }
        else {
        	fragment = new HomeFragment();
        }
        return fragment;
    }

    @Override public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// The toggle is asked only while its drawer icon shows, so with the up arrow the item
		// falls through to the base class.
		return (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the toggle with the drawer state restored during creation.
		mDrawerToggle.syncState();
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Wraps the receipt, which may be null, in a PendingReceiptFragment argument under the key
	 * receipt.
	 */
	private Fragment gotoPendingReceiptActivity(Receipt receipt){
        Fragment fragment = new PendingReceiptFragment();
        Bundle  bundle = new Bundle();
        bundle.putSerializable("receipt", receipt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.main_activity;
    }

    @Override public void onSocketResponse(String action, Object object){
        // Actions other than these two are ignored here.
        switch (action) {
            case QUPService.ACTION_GET_TICKET_DETAIL:
                onGetTicketDetailResponse((JSONObject) object);
                break;
            case QUPService.ACTION_LOG_OUT:
                cancelNotification();
                startActivity(SignInActivity.class);
                finish();
                break;
        }
    }

    @Subscribe
    public void updateNumberInBox(InboxEvent event){
		// Redraws the menu rows when an inbox event arrives; before the adapter is set there is
		// nothing to redraw.
		MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only returnCode "200" is handled; other codes do nothing. The receipt is cached in
	 * ReceiptDB, so the next current-job tap finds it and does not send the request again. The
	 * fragment swap and highlight run on the main thread, moving mCurrentPosition to the item with
	 * id 1.
	 */
	private void onGetTicketDetailResponse(JSONObject object){
    	try {
			final String code = object.getString("returnCode");
			switch (code) {
				case "200":
					JSONObject json = object.getJSONObject("response");
					Receipt receipt = new Gson().fromJson(json.toString(), Receipt.class);
					ReceiptDB.getInstance(QUpMainActivity.this).addReceipt(receipt);
                    final Fragment fragment = gotoPendingReceiptActivity(receipt);
                    if (fragment != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, fragment)
                                        .commit();
                                mCurrentPosition = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
                                mDrawerList.setSelection(mCurrentPosition);
                                mDrawerList.setItemChecked(mCurrentPosition, true);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                            }
                        });
                    }
					break;
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

    /**
     * Back closes an open drawer and restores the drawer icon. Otherwise it returns to the item
     * with id 1 from any other item, and only from that item does it leave the activity.
     */
    @Override public void onBackPressed() {
		if(mDrawerLayout.isDrawerOpen(mDrawerLeft)){
			mDrawerLayout.closeDrawers();
			mBus.post(new ToolBarNavigationEvent(1));
		}else{
			MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(mCurrentPosition);
			if(menuItem.getId() != 1){
				int position = ((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1);
				onItemMenuClick(position);
			}else {
				super.onBackPressed();
			}
		}
	}
}
