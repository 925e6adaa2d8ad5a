/*
 * Shows a driver's earnings report for a date range and opens the settlement history. When the
 * view is created, it requests this week's report and shows or hides rows according to fleet
 * settings read from FleetInfoDB. Requests go out through callSocket tagged with an event name,
 * and onSocketResponse routes each reply by that name to a handler. The handler moves onto the UI
 * thread and then either fills the labels or opens SettlementActivity. The calendar menu item
 * opens a dialog where either a preset picker or custom date pickers choose a new range; the
 * isCustom field decides which of the two the positive button reads.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends DriverFragment {

    /**
     * These fields are set by ReportFragment$$ViewInjector's inject and set back to null by its
     * reset.
     */
    @InjectView(R.id.tvWhatDate) TextView tvWhatDate;
    @InjectView(R.id.tvTotalNetEarnings) TextView tvTotalNetEarnings;
    @InjectView(R.id.tvTotalRides) TextView tvTotalRides;
    @InjectView(R.id.tvTotalRidesPayment) TextView tvTotalRidesPayment;
    @InjectView(R.id.tvTotalTips) TextView tvTotalTips;
    @InjectView(R.id.tvGrossEarnings) TextView tvGrossEarnings;
    @InjectView(R.id.tvCashReceived) TextView tvCashReceived;
    @InjectView(R.id.tvTransactionFee) TextView tvTransactionFee;
    @InjectView(R.id.tvNetEarningsBottom) TextView tvNetEarningsBottom;
    @InjectView(R.id.viewAboveSettlement) View viewAboveSettlement;
    @InjectView(R.id.tvSettlement) TextView tvSettlement;
    @InjectView(R.id.llTransactionFee) LinearLayout llTransactionFee;
    @InjectView(R.id.llCashReceive) LinearLayout llCashReceive;

    /**
     * Set to true when the dialog switches to its date pickers. The positive button's handler
     * reads it to choose between a custom range and a preset one.
     */
    boolean isCustom = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(R.string.menuReport);
        // Every load starts with this week's range. tvWhatDate is not set here, so its text comes
        // from the layout.
        String[] date = getDateThisWeek();
        callSocketNewReport(date[0], date[1]);
        // The settlement link and the divider line above it are shown or hidden together,
        // following one fleet setting.
        if(FleetInfoDB.getInstance(getActivity()).isShowSettlementHistory())
        {
            viewAboveSettlement.setVisibility(View.VISIBLE);
            tvSettlement.setVisibility(View.VISIBLE);
        }
        else
        {
            viewAboveSettlement.setVisibility(View.GONE);
            tvSettlement.setVisibility(View.GONE);
        }
        if(FleetInfoDB.getInstance(getActivity()).isShowTransactionFee())
        {
            llTransactionFee.setVisibility(View.VISIBLE);
        }
        else
        {
            llTransactionFee.setVisibility(View.GONE);
        }
        checkCashActive();
    }

    /**
     * The cash row is shown only when a "cash" payment method is stored and active; a null lookup
     * hides the row just as an inactive method does.
     */
    private void checkCashActive(){
        PaymentMethod paymentMethods = FleetInfoDB.getInstance(getActivity()).getPaymentMethods("cash");
        if(paymentMethods != null && paymentMethods.isActive())
            llCashReceive.setVisibility(View.VISIBLE);
        else
            llCashReceive.setVisibility(View.GONE);
    }

    /**
     * Returns the start and end of the current day as "yyyy-MM-dd HH:mm:ss" strings. Every range
     * helper here returns this shape, and callSocketNewReport sends it unchanged.
     */
    private String[] getDateToday()
    {
        Calendar c = new GregorianCalendar(Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String startDate = String.format("%s 00:00:00", df.format(c.getTime()));
        String endDate = String.format("%s 23:59:59", df.format(c.getTime()));

        return new String[] {startDate, endDate};
    }

    private String[] getDateThisWeek()
    {
        Calendar c = new GregorianCalendar(Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // The end is computed before the calendar is moved, so it stays on today's date.
        String endDate = String.format("%s 23:59:59", df.format(c.getTime()));
        // The week runs from Monday whatever the locale's first day, so a Sunday goes back six
        // days. On a Wednesday, the start is two days earlier.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String startDate = String.format("%s 00:00:00", df.format(c.getTime()));

        return new String[] {startDate, endDate};
    }

    /**
     * Returns the Monday-to-Sunday week before the current one, found by stepping back from this
     * week's Monday.
     */
    private String[] getDateLastWeek()
    {
        String endDate;
        String startDate;

        Calendar c = new GregorianCalendar(Locale.getDefault());
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        int lastMonday = c.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // This relies on lenient Calendar arithmetic. If this Monday is day 3 of the month, DATE 2
        // gives the Sunday before it, and DATE -4 rolls back into the previous month to the Monday
        // seven days earlier.
        c.set(Calendar.DATE, lastMonday - 1);
        endDate = String.format("%s 23:59:59", df.format(c.getTime()));
        c.set(Calendar.DATE, lastMonday - 7);
        startDate = String.format("%s 00:00:00", df.format(c.getTime()));

        return new String[] {startDate, endDate};
    }

    private String[] getDateThisMonth()
    {
        String startTime, endDate;

        Calendar c = new GregorianCalendar(Locale.getDefault());

        // Digits, spaces and colons are not pattern letters in SimpleDateFormat, so the fixed time
        // is copied into the output as written.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
        endDate = dateFormat.format(c.getTime());

        // Setting DATE to 1 keeps the month and year, which gives the first day of the current
        // month.
        c.set(Calendar.DATE, 1);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
        startTime = dateFormat.format(c.getTime());

        return new String[] {startTime, endDate};
    }

    private String[] getDateLastMonth()
    {
        String startTime, endDate;

        Calendar c = new GregorianCalendar(Locale.getDefault());
        int currentMonth = c.get(Calendar.MONTH);

        // In January, MONTH becomes -1, which is resolved leniently to December of the previous
        // year. Both fields are set before the calendar recomputes, so on day 31 the result is
        // still the 1st of the previous month rather than a date pushed past a shorter month.
        c.set(Calendar.MONTH, currentMonth - 1);
        c.set(Calendar.DATE, 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
        startTime = dateFormat.format(c.getTime());

        // getActualMaximum gives the month's real last day, for example 28 or 29 for February, so
        // the end bound lands on an existing day.
        int day = c.getActualMaximum(Calendar.DATE);
        c.set(Calendar.DATE, day);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
        endDate = dateFormat.format(c.getTime());

        return new String[] {startTime, endDate};
    }

    /**
     * onSocketResponse matches the event name "reportSettlement" to route the reply to
     * handleReportResponse.
     */
    private void callSocketNewReport(String startTime, String endTime){
        JSONObject object = ServiceUtils.getJSONGetReport(startTime, endTime);
        callSocket(new RequestEvent(object, "reportSettlement", this));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.report_new_activity;
    }

    @OnClick(R.id.tvBookingDetails)
    void onBookingDetailsClick() {
        startActivity(ReportActivity.class);
    }

    @OnClick(R.id.tvReceipt)
    void onReceiptClick() {
        startActivity(ReceiptActivity.class);
    }

    /**
     * The progress indicator shown here is closed by handleSettlementResponse when the reply
     * arrives. This first request asks for up to 20 entries, starting at offset 0.
     */
    @OnClick(R.id.tvSettlement)
    void onSettlementClick() {
        Messages.showProgress(getActivity());
        getListSettlement(0, 20);
    }

    /**
     * Replies are tagged "settlementHistory", which onSocketResponse routes to
     * handleSettlementResponse.
     */
    public void getListSettlement(int skip, int limit) {
        JSONObject request = ServiceUtils.getJSONGetListSettlement(skip, limit);
        callSocket(new RequestEvent(request, "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String event, Object response) {
        // Event names that this fragment did not send fall to the default case and are ignored.
        switch (event) {
            case "settlementHistory":
                handleSettlementResponse(response);
                break;
            case "reportSettlement":
                handleReportResponse(response);
                break;
            default:
                break;
        }

    }

    /**
     * The view updates run inside runOnUiThread because setValue writes to TextViews. A returnCode
     * other than 200 shows a connection-error toast. A JSON error is only printed and leaves the
     * labels as they were.
     */
    private void handleReportResponse(final Object response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = (JSONObject) response;
                try {
                    int code = object.getInt("returnCode");
                    if (200 == code) {
                        setValue(object.getJSONObject("response"));
                    } else
                        Messages.showToast(getActivity(), getString(R.string.error_connection), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every key is read before any label is written, so an unreadable value throws before any text
     * changes and all labels keep their old values. A missing key counts as 0; for example, a
     * reply without "tip" shows zero tips, formatted with the fleet's currency code.
     */
    private void setValue(JSONObject res)
    {
        try{
            String symbolISO = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();

            double ttEarnings, ttRidesPayment, ttTips, gross, cashReceived, transactionFee;
            int ttRides;

           ttEarnings = (!res.has("netEarning"))?0:res.getDouble("netEarning");
           ttRides = (!res.has("totalRides"))?0:res.getInt("totalRides");
           ttRidesPayment = (!res.has("ridePayments"))?0:res.getDouble("ridePayments");
           ttTips = (!res.has("tip"))?0:res.getDouble("tip");
           gross = (!res.has("grossEarning"))?0:res.getDouble("grossEarning");
            cashReceived = (!res.has("totalCash"))?0:res.getDouble("totalCash");
            transactionFee = (!res.has("transactionFee"))?0:res.getDouble("transactionFee");
            tvTotalNetEarnings.setText(NumberUtils.roundNumber(symbolISO, ttEarnings));
            tvTotalRides.setText(String.valueOf(ttRides));
            tvTotalRidesPayment.setText(NumberUtils.roundNumber(symbolISO, ttRidesPayment));
            tvTotalTips.setText(NumberUtils.roundNumber(symbolISO, ttTips));
            tvGrossEarnings.setText(NumberUtils.roundNumber(symbolISO, gross));
            tvCashReceived.setText(NumberUtils.roundNumber(symbolISO, cashReceived));
            tvTransactionFee.setText(NumberUtils.roundNumber(symbolISO, transactionFee));
            // The same net earnings figure fills both the top label and the bottom label.
            tvNetEarningsBottom.setText(NumberUtils.roundNumber(symbolISO, ttEarnings));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void handleSettlementResponse(final Object response) {
        // The progress indicator is closed before the switch to the UI thread, whatever the result
        // turns out to be.
        Messages.closeMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JSONObject object = (JSONObject) response;
                try {
                    int code = object.getInt("returnCode");
                    if (200 == code) {
                        JSONObject res = object.getJSONObject("response");
                        JSONArray arraySettlement = res.getJSONArray("settlement");
                        // An empty list shows a no-result toast instead of opening the settlement
                        // screen. Otherwise the whole response object goes to SettlementActivity
                        // as a JSON string extra named "model".
                        if (arraySettlement.length() > 0) {
                            Intent intent = new Intent(getActivity(),SettlementActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                            // SettlementActivity in the task instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("model", res.toString());
                            startActivity(intent);
                        } else
                            Messages.showToast(getActivity(), getString(R.string.no_result_found), false);
                    } else
                        Messages.showToast(getActivity(), getString(R.string.error_connection), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * This is called only because onViewCreated turned on the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so no selection is passed on for further handling.
        final int id = item.getItemId();
        if (id == R.id.actionCalendar)
            showCalendar();
        return true;
    }

    /**
     * Builds the range dialog: a five-entry preset picker, plus a pair of date pickers inside
     * llDatePicker that starts hidden. The positive and neutral buttons get empty listeners on the
     * builder and are rewired after show(). This is because AlertDialog dismisses itself when its
     * buttons are clicked, and getButton only returns them once the dialog is shown. The
     * replacement listeners keep the dialog open, so an invalid range can be rejected and the
     * neutral button can switch modes.
     */
    public void showCalendar() {
        // A dialog left in custom mode with the back key does not carry the mode over.
        isCustom = false;
        final AlertDialog.Builder dialogBuilder = Messages.getBuilder(getActivity());
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_calendar_picker, null, false);
        dialogBuilder.setView(customView);

        final NumberPicker numberPicker = (NumberPicker) customView.findViewById(R.id.number_picker);
        final DatePicker fromDatePicker = (DatePicker) customView.findViewById(R.id.from_date_picker);
        final DatePicker toDatePicker = (DatePicker) customView.findViewById(R.id.to_date_picker);

        String[] value = new String[]{getResources().getString(R.string.today),
                getResources().getString(R.string.this_week),
                getResources().getString(R.string.last_week),
                getResources().getString(R.string.this_month),
                getResources().getString(R.string.last_month)};

        // The bounds 0 and 4 tie the picker to the five labels and to the five switch cases below.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(4);
        // custom range may start at most 180 days back
        fromDatePicker.setMinDate(new Date().getTime() - 180L * 24 * 60 * 60 * 1000);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(value);

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCustom = false;
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilder.setNeutralButton(getString(R.string.custom), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        // Only the buttons or the back key can close the dialog, so a stray tap outside it does
        // not lose the chosen mode.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This field makes the positive button read the date pickers. It is cleared when
                // the dialog opens, on cancel and after a successful custom range.
                isCustom = true;
                numberPicker.setVisibility(View.GONE);
                customView.findViewById(R.id.llDatePicker).setVisibility(View.VISIBLE);
                // The custom button hides itself once used, since nothing in this dialog shows the
                // preset picker again.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustom) {
                    Calendar calendar = Calendar.getInstance();
                    String startDate, endDate, fromDate, toDate;
                    SimpleDateFormat dFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // DatePicker months are zero-based, like Calendar's, so they pass straight
                    // through. The same calendar is reused for the end date, and only its date
                    // part is formatted, so its time of day does not matter.
                    calendar.set(fromDatePicker.getYear(), fromDatePicker.getMonth(),
                            fromDatePicker.getDayOfMonth());
                    startDate = String.format("%s 00:00:00", format.format(calendar.getTime()));
                    fromDate = dFormat.format(calendar.getTime());

                    calendar.set(toDatePicker.getYear(), toDatePicker.getMonth(), toDatePicker.getDayOfMonth());
                    toDate = dFormat.format(calendar.getTime());
                    endDate = String.format("%s 23:59:59", format.format(calendar.getTime()));
                    try {
                        // Parsing with the date-only pattern ignores the time suffix, so both
                        // values fall at midnight and the check compares whole days. A range that
                        // starts and ends on the same day is accepted. A start after the end keeps
                        // the dialog open and shows an error.
                        Date sDate = format.parse(startDate);
                        Date eDate = format.parse(endDate);
                        if (sDate.after(eDate)) {
                            Messages.showMessage(getActivity(), R.string.error_choose_end_date);
                            return;
                        } else
                            dialog.cancel();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The label shows the range as two "MMM dd" strings joined by a dash.
                    String valueShow = fromDate + " - " + toDate;
                    tvWhatDate.setText(valueShow);
                    isCustom = false;
                    callSocketNewReport(startDate, endDate);

                } else {
                    // The one-element placeholder is always replaced, because the picker's range
                    // matches cases 0 to 4 exactly.
                    String date[] = new String[1];
                    switch (numberPicker.getValue()){
                        case 0:
                            date = getDateToday();
                            tvWhatDate.setText(getResources().getString(R.string.today));
                            break;
                        case 1:
                            date = getDateThisWeek();
                            tvWhatDate.setText(getResources().getString(R.string.this_week));
                            break;
                        case 2:
                            date = getDateLastWeek();
                            tvWhatDate.setText(getResources().getString(R.string.last_week));
                            break;
                        case 3:
                            date = getDateThisMonth();
                            tvWhatDate.setText(getResources().getString(R.string.this_month));
                            break;
                        case 4:
                            date = getDateLastMonth();
                            tvWhatDate.setText(getResources().getString(R.string.last_month));
                            break;
                    }

                    // Unlike the custom branch, a preset range is not validated, and the dialog
                    // always closes.
                    callSocketNewReport(date[0], date[1]);
                    dialog.cancel();
                }

            }
        });
    }

}
