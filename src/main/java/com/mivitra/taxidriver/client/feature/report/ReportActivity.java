/*
 * Lets the driver pick a start and end date-time and a payment type, then asks the server over the
 * socket for receipts and opens a detail screen when any come back. The two date TextViews are the
 * shared state: getCurrentTime and the dialog write "yyyy/MM/dd HH:mm" text into them, and
 * showCalendar and onViewClick parse that text back. onViewClick checks the order of the range,
 * stores it in startDate and endDate and sends a "reportReceiptPagination" request.
 * onSocketResponse hands the reply to processGetReport, which forwards those stored fields to the
 * next screen.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Report screen: pick a date range (YYYY/MM/DD HH:MM) and a payment type to load receipts.
 */
public class ReportActivity extends DriverActivity {
    @InjectView(R.id.spnPaymentType)
    Spinner spnPaymentType;
    @InjectView(R.id.tvStartDate)
    TextView tvStartDate;
    @InjectView(R.id.tvEndDate)
    TextView tvEndDate;
    /**
     * Set in onViewClick to "yyyy-MM-dd HH:mm:ss" text and read again in processGetReport, so they
     * hold the range of the last request sent.
     */
    String startDate;
    String endDate;
    String timezone;

    @Override
    protected int getLayoutResource() {
        return R.layout.report_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the selected position, not the text, is sent as the filter and passed on
        // as "type", so position 0 is the "all" entry.
        String[] items = {
                //All
                getResources().getString(R.string.all),
                //Personal card
                getResources().getString(R.string.personal_card),
                //Cash
                getResources().getString(R.string.text_cash2),
                //Cancelled
                getResources().getString(R.string.canceled),
                //No show
                getResources().getString(R.string.noshow),
                //Incident
                getResources().getString(R.string.incident),
                //Fleet card
                getResources().getString(R.string.fleet_card),
                //Dispatcher card
                getResources().getString(R.string.mDispatcher_card),
                //Corporate card
                getResources().getString(R.string.corporate_card),
                //Direct billing
                getResources().getString(R.string.direct_billing),
                //Corporate prepaid
                getResources().getString(R.string.corporate_prepaid)};

        // The same item layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<String> adapter = new CustomReportAdapter(this, R.layout.item_spinner_cab, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_cab);
        spnPaymentType.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Mode 0 starts the screen with today's full range in both fields.
        getCurrentTime(0);
    }

    /**
     * get current time
     * @param mode -> 0: today from 00:00 to 23:59 | 1: start date set to now | 2: end date set to now
     */
    private void getCurrentTime(int mode) {
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
        int mMonth = cal.get(Calendar.MONTH) + 1;
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int mHour = cal.get(Calendar.HOUR_OF_DAY);
        int mMin = cal.get(Calendar.MINUTE);

        String hour;
        // Each part is zero-padded to two digits so the text fits the "yyyy/MM/dd HH:mm" pattern.
        // For example, hour 7 gives "07" and minute 30 stays "30".
        if(mHour < 10)
            hour = "0" + mHour;
        else
            hour = String.valueOf(mHour);
        String mins;
        if(mMin < 10)
            mins = "0" + mMin;
        else
            mins = String.valueOf(mMin);
        String month;
        if(mMonth < 10)
            month = "0" + mMonth;
        else
            month = String.valueOf(mMonth);
        String day;
        if(mDay < 10)
            day = "0" + mDay;
        else
            day = String.valueOf(mDay);
        Date dateStart, dateEnd;

        // This pattern is the one showCalendar uses to parse the field text back into its pickers.
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        if(mode == 0) //default, get for 1 day
        {
            // Parsing and reformatting this string gives the same text. For example, month 3 and
            // day 5 become ".../03/05 00:00".
            String joinDate = mYear + "/" + month + "/" + day + " 00:00";
            try {
                dateStart = dFormat.parse(joinDate);
                // The end is 23:59 of the same day, so the default range covers the whole day to
                // its last minute.
                dateEnd = dFormat.parse(mYear + "/" + month + "/" + day + " 23:59");
                setStartDate(dFormat.format(dateStart));
                setEndDate(dFormat.format(dateEnd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(mode == 1){
            String joinDate = mYear + "/" + month + "/" + day + " " + hour + ":" + mins;
            try {
                dateStart = dFormat.parse(joinDate);
                setStartDate(dFormat.format(dateStart));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(mode == 2){
            String joinDate = mYear + "/" + month + "/" + day + " " + hour + ":" + mins;
            try {
                dateEnd = dFormat.parse(joinDate);
                setEndDate(dFormat.format(dateEnd));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * show calendar model
     * @param isStartDate true for start date, false for end date
     */
    public void showCalendar(final boolean isStartDate){
        AlertDialog.Builder dialogBuilder = Messages.getBuilder(ReportActivity.this);
        View customView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null, false);
        dialogBuilder.setView(customView);
        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.dialog_datepicker);
        final TimePicker timePicker = (TimePicker) customView.findViewById(R.id.dialog_timepicker);
        // The fleet setting only changes how the picker shows hours; the stored text is always
        // 24-hour "HH".
        timePicker.setIs24HourView(FleetInfoDB.getInstance(this).is24h());
        // Starts at the present moment. The Set handler later changes this same instance and
        // formats it.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // The pickers open on the field's current value. If its text does not parse, the values
        // read from the present moment above are kept.
        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            Date chooseDateFromUI;
            if (isStartDate) {
                chooseDateFromUI = formatter.parse(tvStartDate.getText().toString());
            } else {
                chooseDateFromUI = formatter.parse(tvEndDate.getText().toString());
            }
            // The fields are reread only after parse succeeds, so the pickers never get a mix of
            // parsed and present values.
            calendar.setTime(chooseDateFromUI);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day=calendar.get(Calendar.DAY_OF_MONTH);
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            currentMinute = calendar.get(Calendar.MINUTE);
        } catch(Exception ex){
            ex.printStackTrace();
        }


        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Each button makes both date fields clickable again, undoing what
                // onStartDateClick or onEndDateClick disabled before opening the dialog.
                tvEndDate.setClickable(true);
                tvStartDate.setClickable(true);
            }
        });

        dialogBuilder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Seconds are not reset here, but the minute-precision pattern below drops them
                // from the stored text.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                dFormat.setTimeZone(TimeZone.getDefault());
                if (isStartDate) {
                    setStartDate(dFormat.format(calendar.getTime()));
                } else {
                    setEndDate(dFormat.format(calendar.getTime()));
                }
                dialog.dismiss();
                tvEndDate.setClickable(true);
                tvStartDate.setClickable(true);
            }
        }).setNeutralButton(getString(R.string.now_picker), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isStartDate) {
                    // "Now" writes the current minute into the field being edited only.
                    getCurrentTime(1);
                } else {
                    getCurrentTime(2);
                }
                dialog.dismiss();
                tvEndDate.setClickable(true);
                tvStartDate.setClickable(true);
            }
        });

        // The dialog is created before datePicker.init so the date listener can reach its positive
        // button.
        final AlertDialog dialog = dialogBuilder.create();
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                // Each date change by the user sets the Set button enabled.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        });
        // Touching outside does not dismiss the dialog, since that would skip the button handlers
        // that restore clickability.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setStartDate(String date){
        tvStartDate.setText(date);
    }

    private void setEndDate(String date){
        tvEndDate.setText(date);
    }

    /**
     * click on start date
     */
    @OnClick(R.id.tvStartDate)
    protected void onStartDateClick(){
        // Disabling the field stops a second tap from opening another dialog while this one is
        // open.
        tvStartDate.setClickable(false);
        showCalendar(true);
    }

    /**
     * click on end date
     */
    @OnClick(R.id.tvEndDate)
    protected void onEndDateClick(){
        // Same as the start field: blocked until a dialog button restores it.
        tvEndDate.setClickable(false);
        showCalendar(false);
    }

    /**
     * view button click
     */
    @OnClick(R.id.btnViewReport)
    protected void onViewClick(){
        //request only if start date <= end date
        startDate = DateUtils.parseDateReport(tvStartDate.getText().toString());
        // The DateUtils result is parsed with the "yyyy-MM-dd HH:mm:ss" pattern below. If it does
        // not fit, the ParseException is only logged and no request is sent.
        endDate = DateUtils.parseDateReport(tvEndDate.getText().toString());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date dateStart = dateFormat.parse(startDate);
            Date dateEnd = dateFormat.parse(endDate);
            // Equal start and end pass. For example, both at ".../03/05 00:00" send a request,
            // while a start one minute after the end shows the error toast.
            if(dateStart.before(dateEnd) || dateStart.equals(dateEnd))
            {
                // The fields are reformatted with the same pattern so the strings sent and later
                // forwarded share one format.
                startDate = dateFormat.format(dateStart);
                endDate = dateFormat.format(dateEnd);
                // The progress shown here is closed at the start of processGetReport.
                Messages.showProgress(this);
                HashMap<String, String> hashMap = UserInfoDB.getInstance(this).getUserIdAndFleetId();
                // The user and fleet ids come from the stored user record. The payment filter is
                // the spinner position, which matches the order of the items in onCreate.
                JSONObject jsonObject = ServiceUtils.getJSONGetListReport(hashMap.get("fleetId"),
                        hashMap.get("userId"), startDate, endDate, spnPaymentType.getSelectedItemPosition(), 0, 20);
                // The event name is the key onSocketResponse matches to route the reply.
                callSocket(new RequestEvent(jsonObject, "reportReceiptPagination", this));
            }else{
                Messages.showToast(this, getString(R.string.error_choose_end_date), false);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String event, Object args){
        // Replies to any other event are ignored.
        switch(event) {
            case "reportReceiptPagination":
                processGetReport(args);
                break;
            default:
                break;
        }
    }

    private void processGetReport(Object args)
    {
        try {
            // The progress is closed before parsing, so it closes even if the reply later fails
            // with a JSONException.
            Messages.closeMessage();
            JSONObject objRe = new JSONObject(args.toString());
            String code;
            if(objRe.has("returnCode")) {
                code = objRe.getString("returnCode");
            }else{
                // A reply with no returnCode is treated as 500 and ends in the connection-error
                // toast.
                code = "500"; //default
            }
            switch (Integer.parseInt(code)){
                case 200: {
                    JSONObject objResponse = objRe.getJSONObject("response");
                    //check if tickets exist
                    JSONArray objArr = objResponse.getJSONArray("ticket");
                    // An empty ticket array gives the no-result toast. A missing "response" or
                    // "ticket" throws a JSONException, which is only logged.
                    if (objArr.length() != 0)
                    {
                        Intent i = new Intent(this, ReportDetailActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The detail screen gets the whole response as a string, together with the
                        // payment position and the range used for the request.
                        i.putExtra("model", objRe.getJSONObject("response").toString());
                        i.putExtra("type", spnPaymentType.getSelectedItemPosition());
                        i.putExtra("startDate", startDate);
                        i.putExtra("endDate", endDate);
                        // The device's current time zone ID is sent, the same zone in which the
                        // dates were picked and formatted.
                        i.putExtra("timezone", TimeZone.getDefault().getID());
                        startActivity(i);
                    }else{
                        Messages.showToast(this, getString(R.string.no_result_found), false);
                    }
                    break;
                }
                // Code 405 is handled the same as an empty ticket list.
                case 405: {
                    Messages.showToast(this, getString(R.string.no_result_found), false);
                    break;
                }
                default: {
                    Messages.showToast(this, getString(R.string.error_connection), false);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
