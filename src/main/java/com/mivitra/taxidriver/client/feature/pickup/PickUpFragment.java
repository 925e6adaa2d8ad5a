/*
 * Shows one booking to the driver between acceptance and pickup, and sends the driver's actions on
 * it to the server. The booking comes from saved state, then fragment arguments, then BookDB, and
 * initBook paints every view from it. A TripEvent with action 4 swaps in a new booking and
 * repaints. Most actions build a JSON payload with bookId, and with geo as [longitude, latitude]
 * when a location is known, wrap it in a RequestEvent and hand it to callSocket. Replies return
 * through onSocketResponse under the same event name, while cancel results arrive as a
 * CancelResultEvent on the bus. The static pressArriveTime map keeps the last arrive press across
 * fragment instances, so the arrived button lock survives a rebuild.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.pickup.event.CancelResultEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.ui.PopupWindow;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpFragment extends DriverFragment {

    public static final String BOOK = "book";
    /**
     * Shared by every instance and keyed by "time" (press time in ms, stored as a string) and
     * "bookId". It is created lazily in initBook, so onArrivedClick relies on initBook having run
     * first.
     */
    public static HashMap<String, String> pressArriveTime;
    @InjectView(R.id.btnArrived)
    Button mButtonArrived;
    @InjectView(R.id.tvCustomerName)
    TextView mCustomerNameView;
    @InjectView(R.id.tvTimePickUp)
    TextView mTimePickUpView;
    @InjectView(R.id.tvNote)
    TextView mNoteView;
    @InjectView(R.id.tvMeetGreet)
    TextView mMeetGreetView;
    @InjectView(R.id.tvHourly)
    TextView mHourlyView;
    @InjectView(R.id.tvAddressFrom)
    TextView mAddressFromView;
    @InjectView(R.id.tvFlightInfo)
    TextView mFlightView;
    @InjectView(R.id.containPickUp)
    LinearLayout mContainPickUpView;
    @InjectView(R.id.containMsg)
    View mButtonMessage;
    @InjectView(R.id.tvEstimatePickUp)
    TextView tvEstimatePickUp;
    @InjectView(R.id.startTrip)
    Button startTrip;
    private Book book;
    private PopupWindow pw;
    private View imbMeetGreat;
    /**
     * Request code for the CALL_PHONE prompt, matched in onRequestPermissionsResult to tell this
     * request apart from others.
     */
    private final int REQUEST_CALL_PHONE = 105;
    /**
     * Number held while the permission prompt is open, so onRequestPermissionsResult can dial it
     * once access is granted.
     */
    private String phone;
    /**
     * Undoes the locked state (alpha 0.3, not clickable) that onArrivedClick and initBook set
     * before posting this with a delay.
     */
    private Runnable enableArrived = new Runnable() {
        @Override
        public void run() {
            mButtonArrived.setAlpha(1f);
            mButtonArrived.setClickable(true);
        }
    };

    /**
     * Arrive lock length in ms. It is 0 until onViewCreated reads the fleet value in seconds and
     * multiplies it, e.g. 30 becomes 30000.
     */
    private int arriveInterval = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // These two views are looked up by hand rather than injected, and the code allows them to
        // be missing from the layout. That is why every use checks for null.
        imbMeetGreat = ButterKnife.findById(view, R.id.containMeet);
        View btn =  ButterKnife.findById(view, R.id.btnMeetGreat);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMeetGreatClick();
                }
            });

        // Saved state comes first, so a recreated fragment keeps the booking it last showed,
        // including one swapped in by a TripEvent.
        if (savedInstanceState != null) {
            book = (Book) savedInstanceState.getSerializable(PickUpFragment.BOOK);
        } else if (getArguments() != null) {
            book = (Book) getArguments().getSerializable(PickUpFragment.BOOK);
        } else {
            book = BookDB.getInstance(getActivity()).getBooking();
        }

        // Must be set before initBook, which compares the time since the last press against this
        // interval.
        arriveInterval = FleetInfoDB.getInstance(getActivity()).getArriveValue()*1000;

        // remove notification
        try {
            // Clears the notification posted under the tag "direct_tag" with the booking id as its
            // number. A non-numeric id makes parseInt throw; that is only printed, and initBook
            // still runs.
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("direct_tag", Integer.parseInt(book.getBookId()));
        }catch (Exception e){
            e.printStackTrace();
        }
        initBook();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.noshow_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.actionNoShow:
                // The popup is anchored to the menu item's own view. It is kept in pw so that both
                // callbacks, and onDestroyView, can dismiss it.
                View anchor = findViewByIdInActivity(R.id.actionNoShow);
                pw = new PopupWindow(anchor);
                // QuickActionView receives isStartTrip. Its listener routes no-show and cancel to
                // the confirm dialogs below, then closes the popup.
                QuickActionView view = new QuickActionView(getActivity(),book.isStartTrip());
                view.setListener(new QuickActionView.Listener() {
                    @Override
                    public void onNoShow() {
                        PickUpFragment.this.onNoShowClick();
                        pw.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        PickUpFragment.this.onCancelClick();
                        pw.dismiss();
                    }
                });
                pw.setContentView(view);
                pw.showLikePopDownMenu();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Subscribe
    public void updateBook(TripEvent event) {
        switch (event.getAction()) {
            // Only action 4 replaces the booking and repaints; any other action is ignored.
            case 4:
                book = (Book) event.getObject();
                initBook();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent event) {
        switch (event.getAction()) {
            // Action 1 queues the same FragmentEvent(4) that goMyTrips uses; other actions are
            // ignored.
            case 1:
                addQueueEvent(new FragmentEvent(4));
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.pickup_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onViewCreated reads this key first, ahead of the arguments, when the fragment is
        // recreated.
        outState.putSerializable(BOOK, book);
        Log.i(TAG, "onSaveInstanceState :" + book.getBookId());
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.btnNavigation)
    void onNavigationClick() {

        // A value of 0 goes straight to in-app navigation. Anything else shows the
        // navigation_option list, and the tapped index (0, 1 or 2) selects a case below.
        if(FleetInfoDB.getInstance(getActivity()).checkMultiNavigation() == 0) {
            Intent intent = NavigationActivity.getIntent(getActivity(), book, false);
            startActivity(intent);
        }else {
            AlertDialog.Builder builder = Messages.getBuilder(getActivity());
            builder.setTitle(getString(R.string.select_navigation));
            builder.setItems(R.array.navigation_option, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // In-app navigation
                            Intent intent = NavigationActivity.getIntent(getActivity(), book, false);
                            startActivity(intent);
                            dialog.cancel();
                            break;
                        case 1:
                            //Google Map
                            try {
                                Uri navigationUri;
                                // For a booking not in CONFIRM status, the route runs from the
                                // device location to the pickup point. In CONFIRM status only the
                                // pickup point is shown.
                                if (book.getStatus() != Book.CONFIRM) {
                                    Location location = getCurrentLocation();
                                    navigationUri = Uri.parse("https://maps.google.com/maps?saddr=" +
                                            location.getLatitude() + "," + location.getLongitude() +
                                            "&daddr=" + book.getPickup().getLatLngString() +
                                            "&output=classic&dg=brw");
                                    Intent i = new Intent(Intent.ACTION_VIEW, navigationUri);
                                    // The maps app is tried first. When no activity resolves for
                                    // that package, the same URI is sent to whatever handles it.
                                    i.setPackage("com.google.android.apps.maps");
                                    if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(i);
                                    } else {
                                        i = new Intent(Intent.ACTION_VIEW, navigationUri);
                                        startActivity(i);
                                    }
                                } else {
                                    navigationUri = Uri.parse("http://maps.google.com/maps"
                                            + "?q=" + book.getPickup().getLatLngString());
                                    Intent i = new Intent(Intent.ACTION_VIEW, navigationUri);
                                    i.setPackage("com.google.android.apps.maps");
                                    if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                                        startActivity(i);
                                    } else {
                                        i = new Intent(Intent.ACTION_VIEW, navigationUri);
                                        startActivity(i);
                                    }
                                }
                                // The dialog is cancelled only after a start succeeds. Any
                                // exception in this case is printed and leaves the dialog open.
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            //Waze
                            if (isPackageInstalled("com.waze", getActivity())) {
                                Location location = getCurrentLocation();
                                Uri navigationUri;
                                // Outside CONFIRM status the link navigates to the pickup point.
                                // In CONFIRM status it only centers on the device location.
                                if (book.getStatus() != Book.CONFIRM) {
                                    navigationUri = Uri.parse("waze://?ll="
                                            + book.getPickup().getLatLngString()
                                            + "&navigate=yes");
                                } else {
                                    navigationUri = Uri.parse("waze://?ll="
                                            + location.getLatitude() + "," + location.getLongitude()
                                            + "&z=10");
                                }

                                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
                                startActivity(wazeIntent);

                            } else {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                                } catch (ActivityNotFoundException exception) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                                }
                            }
                            break;
                    }
                }
            }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    void onMeetGreatClick(){
        startActivity(MeetGreatActivity.getIntent(getActivity(),book.getPsgName(),getString(book.getStatusString())));
    }

    private boolean isPackageInstalled(String packagename, Context context) {
        // The flag only affects what is returned. Whether the package is installed is decided by
        // whether NameNotFoundException is thrown.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @OnClick(R.id.btnCall)
    void onCallClick() {
        try {
            // This local phone shadows the field. The confirm dialog shows the number as its
            // title, and callPhone receives it only when the driver confirms.
            String phone = book.getPsgPhone();
            if (TextUtils.isEmpty(phone)){
                Messages.showToast(getActivity(), R.string.none_phone, false);
            }else {
                Messages.showMessageTitleConfirm(getActivity(), phone, R.string.cancel, R.string.call, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        callPhone(phone);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void callPhone(String finalPhone) {
        // With the permission granted it dials at once. Otherwise it keeps the number in the field
        // and asks, and onRequestPermissionsResult calls back here with that number.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
            String url = "tel: " + finalPhone;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            startActivity(intent);
        }else {
            phone = finalPhone;
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},REQUEST_CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check guards against an empty result from an interrupted prompt. Only the
        // first result is read, and a denial drops the call silently.
        if (requestCode == REQUEST_CALL_PHONE && permissions.length>0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(phone);
            }
        }
    }

    @OnClick(R.id.btnMessage)
    protected void onMessagesClick() {
        // Opens MessagesActivity with request code 1001.
        startActivityForResult(new Intent(getActivity(), MessagesActivity.class), 1001);
    }

    void onNoShowClick() {
        // After confirmation it sends "noShow". The reply goes to onNoShowResponse, which deletes
        // the booking on success.
        Messages.showMessageConfirm(getActivity(), R.string.confirm_no_show, new Messages.Listener() {
            @Override
            public void onClick() {
                try {
                    JSONObject data = new JSONObject().put("bookId", book.getBookId());
                    JSONArray geo = new JSONArray();
                    Location location = getCurrentLocation();
                    // Without a location the geo key is left out and the request still goes out
                    // with bookId only.
                    if (location != null) {
                        geo.put(location.getLongitude());
                        geo.put(location.getLatitude());
                        data.put("geo", geo);
                    }
                    callSocket(data, "noShow");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(R.id.startTrip)
    void onStartTripClick() {
        // Builds its own RequestEvent rather than using callSocket(Object, String). It closes the
        // progress itself if the JSON build fails. The reply reaches onStartTripResponse.
        Messages.showMessageConfirm(getActivity(), R.string.confirm_start_trip, new Messages.Listener() {
            @Override
            public void onClick() {
                try {
                    Messages.showProgress(getActivity());
                    JSONObject jsonObject = new JSONObject().put("bookId", book.getBookId());
                    RequestEvent event = new RequestEvent(jsonObject, "startTrip", PickUpFragment.this);
                    callSocket(event);
                } catch (JSONException e) {
                    Messages.closeMessage();
                    e.printStackTrace();
                }
            }
        });
    }

    void onCancelClick() {
        Messages.showMessageConfirm(getActivity(), R.string.comfirm_cancel, new Messages.Listener() {
            @Override
            public void onClick() {
                sendCancelRequest();
            }
        });
    }

    @OnClick(R.id.btnArrived)
    protected void onArrivedClick() {
        // The button is locked before sending so a second press cannot resend. With the arrive
        // limit off, nothing in this method unlocks it again.
        mButtonArrived.setClickable(false);
        mButtonArrived.setAlpha(0.3f);
        try {
            // Two payloads are built from one location: "arrive" gets geo [longitude, latitude],
            // and "f1" gets [latitude, longitude, bookId]. Example: at lat 45.5, lon -73.6 the f1
            // array is [45.5, -73.6, id]. With no location, f1 is sent as an empty array.
            JSONObject data = new JSONObject().put("bookId", book.getBookId());
            JSONArray newData = new JSONArray();
            JSONArray geo = new JSONArray();
            Location location = getCurrentLocation();
            if (location != null) {
                geo.put(location.getLongitude());
                geo.put(location.getLatitude());
                newData.put(location.getLatitude());
                newData.put(location.getLongitude());
                data.put("geo", geo);
                newData.put(book.getBookId());
            }
            callSocket(data, "arrive");
            // With a null target, any reply to "f1" has no onSocketResponse to reach. Unlike
            // callSocket(Object, String), this send shows no progress.
            RequestEvent event = new RequestEvent(newData, "f1", null);
            callSocket(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check wrong press double time.
        pressArriveTime.put("time", String.valueOf(System.currentTimeMillis()));
        // Storing bookId with the time lets initBook ignore this press when it paints a different
        // booking.
        pressArriveTime.put("bookId", book.getBookId());
        // The same enableArrived instance is posted here and in initBook, and it restores the
        // button after arriveInterval.
        boolean isArriveLimit = FleetInfoDB.getInstance(getActivity()).isArriveLimit();
        if(isArriveLimit) {
            mButtonArrived.postDelayed(enableArrived, arriveInterval);
        }
    }

    @OnClick(R.id.btnPickUp)
    protected void onPickUpClick() {

        // When the fleet uses a hardware meter and the driver is forced to use it, this button
        // only reports whether a meter is connected. No pickup request is sent from this path.
        if (FleetInfoDB.getInstance(getActivity()).getHardwareMeter() && UserInfoDB.getInstance(getActivity()).isForceMeter()) {
            // Either the Bluetooth connector state or the meter application counts as connected.
            if(getHardwareConnectionState() == BluetoothDeviceConnector.STATE_CONNECTED || BtMeterApplication.getAppInstance().isMeterConnected()){
                Messages.showMessage(getActivity(), R.string.printer_connect_start_trip);
            }else {
                Messages.showMessage(getActivity(), R.string.printer_not_connect_start_trip);
            }
        } else {
            Messages.showMessageConfirm(getActivity(), R.string.confirm_pick_up, new Messages.Listener() {
                @Override
                public void onClick() {
                    try {
                        // The flag is raised before sending. onPickupResponse clears it after any
                        // reply code, and the catch clears it if the JSON build fails.
                        DriverActivity.isProcessingDropOff = true;
                        JSONObject data = new JSONObject().put("bookId", book.getBookId());
                        Location location = getCurrentLocation();
                        if (location != null) {
                            JSONArray geo = new JSONArray();
                            geo.put(location.getLongitude());
                            geo.put(location.getLatitude());
                            data.put("geo", geo);
                        }
                        callSocket(data, "pickup");
                    } catch (JSONException e) {
                        DriverActivity.isProcessingDropOff = false;
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Meter path of pickup: no confirmation and no geo. It reloads the booking from BookDB when
     * the field is null, and its reply also goes to onPickupResponse.
     */
    public void callSocketPickUpWithMeter(){
        try {
            DriverActivity.isProcessingDropOff = true;
            Messages.showProgress(getActivity());
            if(book == null)
                book = BookDB.getInstance(getActivity()).getBooking();
            JSONObject data = new JSONObject().put("bookId", book.getBookId());
            RequestEvent event = new RequestEvent(data, "pickup", PickUpFragment.this);
            callSocket(event);
        } catch (JSONException e) {
            DriverActivity.isProcessingDropOff = false;
            e.printStackTrace();
        }
    }

    /**
     * Each send through here shows progress first. Every onSocketResponse branch except
     * getMaskedPhoneNumber closes it.
     */
    private void callSocket(Object object,String emitEvent) {
        Messages.showProgress(getActivity());
        RequestEvent event = new RequestEvent(object, emitEvent, PickUpFragment.this);
        callSocket(event);
    }

    @Override
    public void onSocketResponse(String event, Object args) {
        // Keys are the emit event names given to RequestEvent, and unknown names fall through and
        // do nothing. The arrive branch updates the booking and BookDB first, then posts the title
        // change to the UI thread, because view work has to run there.
        switch (event) {
            case "arrive":
                Messages.closeMessage();
                book.setIsArrived(true);
                BookDB.getInstance(getActivity()).updateStatus(book.getBookId(), true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(WordUtils.capitalize(getString(book.getStatusString())));
                    }
                });
                break;
            case "pickup":
                Messages.closeMessage();
                onPickupResponse(args);
                break;
            case "noShow":
                Messages.closeMessage();
                onNoShowResponse(args);
                break;
            case "startTrip":
                Messages.closeMessage();
                onStartTripResponse(args);
                break;
            case "getMaskedPhoneNumber":
                onGetPhoneResponse(args);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pw exists only after the menu popup has been opened once, hence the null check.
        if (pw != null) {
            pw.dismiss();
        }
    }

    private void onGetPhoneResponse(Object object) {
        try {
            // Expects a JSONArray whose first element is the masked number. Any other shape
            // throws, and the exception is only printed.
            JSONArray callData = (JSONArray) object;
            String callPhone;
            if (callData.length() > 0 && !TextUtils.isEmpty(callData.getString(0))) {
                // When a number arrives, CONFIRM status stores the fleet phone instead of the
                // masked one, and neither branch touches the name view. When none arrives, BOOKED
                // and CONFIRM bookings show "name/ phone" using whatever phone the booking already
                // held.
                if (book.getStatus() == Book.CONFIRM) {
                    callPhone = FleetInfoDB.getInstance(getActivity()).getPhone();
                    book.setPsgPhone(callPhone);
                } else {
                    callPhone = callData.getString(0);
                    book.setPsgPhone(callPhone);
                }
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (book.getStatus() == Book.BOOKED || book.getStatus() == Book.CONFIRM) {
                            mCustomerNameView.setText(String.format("%s/ %s", book.getPsgName(), book.getPsgPhone()));
                        }
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onStartTripResponse(Object object) {
        final JSONObject data = (JSONObject) object;
        // code stays 0 if the reply has no "code", which lands in the default message.
        int code = 0;
        try {
            code = data.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code) {
            case 1:
                // On success the booking becomes BOOKED and started, both in memory and in BookDB.
                // Queue membership is cleared, the reminder is deleted, and a fresh masked phone
                // is requested before the views switch to the started layout.
                book.setStatus(Book.BOOKED);
                book.setIsStartTrip(true);
                BookDB.getInstance(getActivity()).updateStatusAndStartTrip(book.getBookId(), Book.BOOKED);
                OperationDB.getInstance(getActivity()).setJoinQueue(false);
                HandleServerAction.deleteRemind(getActivity(),book.getBookId());
                callSocketGetPhone();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the meter may have replaced this screen before the reply arrived
                        if (!isAdded())
                            return;
                        if(imbMeetGreat != null)
                             imbMeetGreat.setVisibility(View.VISIBLE);
                        setTitle(WordUtils.capitalize(getString(book.getStatusString())));
                        mContainPickUpView.setVisibility(View.VISIBLE);
                        mButtonMessage.setVisibility(View.VISIBLE);
                        startTrip.setVisibility(View.GONE);
                    }
                });

                break;
            case 2:
                Messages.showMessage(getActivity(), R.string.has_other_job);
                break;
            case 3:
                Messages.showMessage(getActivity(), R.string.driver_is_book_off);
                break;
            default:
                Messages.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
    }

    @Subscribe
    public void onCancelResponse(CancelResultEvent cancelEvent) {
        // The event object must be an Integer; anything else fails the cast.
        int code = (Integer) cancelEvent.getObject();
        switch (code) {
            case 1:
                // On code 1, only a trip not yet started leaves for goMyTrips. For a started trip,
                // the pending progress from sendCancelRequest is not closed here.
                if(!book.isStartTrip()) {
                    Messages.closeMessage();
                    goMyTrips();
                }
                break;
            case 2:
            case 3:
                // Code 3 offers to call the fleet phone or continue, and continuing does nothing.
                // Code 2 shows a notice and goes to goMyTrips once it is dismissed.
                if (code == 3) {
                    Messages.showMessageConfirm(getActivity(), R.string.inform_job_overtime_cancel, R.string.call, R.string.continue_ride,
                            new Messages.Listener() {
                                @Override
                                public void onClick() {
                                    try {
                                        String phone = FleetInfoDB.getInstance(getActivity()).getPhone();
                                        callPhone(phone);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, new Messages.Listener() {
                        @Override
                        public void onClick() {

                        }
                    });
                    break;
                }
                Messages.showMessage(getActivity(), R.string.inform_job_cancel_as_customer, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        goMyTrips();
                    }
                });
                break;
            default:
                Messages.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }
    }

    private void goToHome() {
        // Queues FragmentEvent(1), the same event that onPickupResponse queues after a successful
        // pickup.
        addQueueEvent(new FragmentEvent(1));
    }

    private void goMyTrips() {
        addQueueEvent(new FragmentEvent(4));
    }

    /**
     * Rebuilds every view from the current book, and is called again whenever a TripEvent with
     * action 4 replaces it. Relies on arriveInterval already being set and pressArriveTime being
     * created here on first use.
     */
    private void initBook() {
        if (pressArriveTime == null)
            pressArriveTime = new HashMap<>();

        // With no press recorded for this booking, the delay equals the full interval, so the lock
        // branch below is skipped. Example: interval 30000 ms, pressed 10000 ms ago: 10000 < 29000,
        // so the button stays locked for the remaining 20000 ms.
        long timeArriveDelay = arriveInterval;
        if (!TextUtils.isEmpty(pressArriveTime.get("time")) && TextUtils.equals(book.getBookId(), pressArriveTime.get("bookId"))) {
            timeArriveDelay = System.currentTimeMillis() - Long.valueOf(pressArriveTime.get("time"));
        }

        Log.e(TAG, "pp :" + timeArriveDelay);

        boolean isArriveLimit = FleetInfoDB.getInstance(getActivity()).isArriveLimit();
        // With the limit off, an already-arrived booking keeps the button disabled. Otherwise only
        // a press within the interval less one second relocks it, and only for the time left.
        // Example: with 30000 ms, a press 29500 ms ago is not relocked, since 29500 is not below
        // 29000.
        if(!isArriveLimit && book.isArrived()){
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
        }else if (timeArriveDelay < arriveInterval - 1000) {
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
            mButtonArrived.postDelayed(enableArrived, arriveInterval - timeArriveDelay);
        }

        setTitle(WordUtils.capitalize(getString(book.getStatusString())));
        // Rank 1 puts a star at the right end of the name; any other rank removes it, so a reused
        // view loses an old star.
        if (book.getRank() == 1) {
            mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
        } else {
            mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mCustomerNameView.setText(book.getPsgName());

        String veh = book.getVehicleType();
        boolean isHideDes;
        // A booking with a pickup time uses isHideDesRV and the formatted time in the pickup's
        // timezone. Without one, it uses isHideDesOD and the "now" string.
        if (!TextUtils.isEmpty(book.getPickUpTime())) {
            isHideDes = OperationDB.getInstance(getActivity()).isHideDesRV(book.getVehicleType());
            veh += " - " + DateUtils.formatDate(book.getPickUpTime(),book.getPickup().getTimezone(), getActivity());

        } else {
            veh += " - " + getString(R.string.now);
            isHideDes = OperationDB.getInstance(getActivity()).isHideDesOD(book.getVehicleType());
        }

        mAddressFromView.setText(book.getPickup().getAddress());
        // The destination is appended under the pickup address only when hiding is off and the
        // destination has an address. Otherwise the address view shows the pickup alone.
        if (!isHideDes) {
            if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
                String addressTo = String.format("%s \n\n %s", getString(R.string.to), book.getDestination().getAddress());
                mAddressFromView.setText(String.format("%s \n\n %s ", book.getPickup().getAddress(), addressTo));
            }
        }

        boolean isShowETA = OperationDB.getInstance(getActivity()).isEtaAfterAccept(book.getVehicleType());
        // The estimate is visible only when the vehicle type allows it and the fare is above 0.
        // Its text is set in every case.
        tvEstimatePickUp.setVisibility(((isShowETA && book.getFare() > 0)?View.VISIBLE:View.GONE));
        String iso = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
        String fare = String.format(Locale.getDefault(),"%s %s", getString(R.string.estimate), NumberUtils.roundNumber(iso,book.getFare()));
        tvEstimatePickUp.setText(fare);

        mTimePickUpView.setText(veh);
        String note = getString(R.string.notes) + ": ";
        if (!TextUtils.isEmpty(book.getNote())) {
            note += book.getNote();
        }
        mNoteView.setText(note);
        // Type 1 keeps the view's current text, type 0 replaces it with the on_curb string, and
        // any other type hides it.
        if (book.getType() == 1) {
            mMeetGreetView.setVisibility(View.VISIBLE);
        } else if (book.getType() == 0) {
            mMeetGreetView.setVisibility(View.VISIBLE);
            mMeetGreetView.setText(R.string.on_curb);
        } else {
            mMeetGreetView.setVisibility(View.GONE);
        }
        if (book.hasFlightInfo()) {
            mFlightView.setText(book.getAirlineAndFlight());
            mFlightView.setVisibility(View.VISIBLE);
            // viGone is looked up in the activity, not the fragment view, and follows the flight
            // view's visibility.
            getActivity().findViewById(R.id.viGone).setVisibility(View.VISIBLE);
        } else {
            mFlightView.setVisibility(View.GONE);
            getActivity().findViewById(R.id.viGone).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(book.getPackageRateName())) {
            mHourlyView.setVisibility(View.VISIBLE);
            mHourlyView.setText(book.getPackageRateName());
        } else {
            mHourlyView.setVisibility(View.GONE);
        }
        // round trip booking
        if (book.getTypeMode() == 4) {
            mHourlyView.setVisibility(View.VISIBLE);
            mHourlyView.setText(R.string.round_trip);
        }

        // check status start trip or not.
        if(!book.isStartTrip()){
            // hide control
            if(imbMeetGreat != null)
                imbMeetGreat.setVisibility(View.GONE);
            mContainPickUpView.setVisibility(View.GONE);
            mButtonMessage.setVisibility(View.GONE);
            startTrip.setVisibility(View.VISIBLE);
            // Posts ToolBarNavigationEvent(0) on the bus only for a trip not yet started. The
            // started branch posts nothing.
            mBus.post(new ToolBarNavigationEvent(0));
        }else {
            Log.e(TAG,"status - " + book.getStatus());
            // A started booking marked canceled 1 shows the pending progress when painted.
            if(book.getCanceled() == 1){
                Messages.showProgress(getActivity(), R.string.pending);
            }
            // Bookings whose source is "mDispatcher" never show the message button. This runs
            // before mContainPickUpView is shown, and that call does not undo it.
            if("mDispatcher".equals(book.getBookFrom())){
                mButtonMessage.setVisibility(View.GONE);
            }
            mContainPickUpView.setVisibility(View.VISIBLE);
            startTrip.setVisibility(View.GONE);
        }
        // Every repaint requests the masked phone again. The reply is handled by
        // onGetPhoneResponse.
        callSocketGetPhone();
    }

    private void callSocketGetPhone(){
        // The payload is the fleet id rather than the book id, and no progress is shown for this
        // request.
        RequestEvent event = new RequestEvent(book.getFleetId(), "getMaskedPhoneNumber", PickUpFragment.this);
        callSocket(event);
    }

    private void onNoShowResponse(Object args) {
        final JSONObject data = (JSONObject) args;
        int code = 0;
        try {
            code = data.getInt("code");
            switch (code) {
                case 1:
                    // When the driver is no longer on shift, the driver status is set to 2 and an
                    // Operation(2) is posted. Either way the booking is deleted and goToHome is
                    // queued.
                    boolean isOnShift = data.getBoolean("onShift");
                    if (!isOnShift) {
                        OperationDB.getInstance(getActivity()).updateStatusDriver(2);
                        mBus.post(new Operation(2));
                    }
                    BookDB.getInstance(getActivity()).deleteBook(book.getBookId());
                    goToHome();
                    break;
                default:
                    Messages.showMessage(getActivity(), R.string.error_cancel_job);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onPickupResponse(Object args) {
        // Unlike the other replies, args here is the bare Integer code, not a JSONObject.
        int code = (Integer) args;
        switch (code) {
            case 1:
                DriverActivity.carInfoTrip = null;
                BookDB.getInstance(getActivity()).cleanTrackingAndMessage();
                BookDB.getInstance(getActivity()).updateStatus(Book.ENGAGED);
                addQueueEvent(new FragmentEvent(1));

                wakeUpServicePickUp();
                break;
            default:
                Messages.showMessage(getActivity(), R.string.error_cancel_job);
                break;
        }

        // Cleared after every reply code, success or not, ending the window that onPickUpClick or
        // callSocketPickUpWithMeter opened.
        DriverActivity.isProcessingDropOff = false;
    }

    private void sendCancelRequest() {
        Messages.showProgress(getActivity(), R.string.pending);
        JSONObject data = new JSONObject();
        try {
            data.put("bookId", book.getBookId());
            // isTimeout is sent only for a trip not yet started. The request uses WITH_OUT_ON
            // mode, and onSocketResponse has no cancel case; the outcome is handled in
            // onCancelResponse through CancelResultEvent.
            if(!book.isStartTrip())
                data.put("isTimeout", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent event = new RequestEvent(data, "cancel", PickUpFragment.this);
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
    }
}
