/*
 * Shows one receipt report: a list of tickets and a block of summed amounts, both built from a
 * JSON string passed in the starting intent. More pages are fetched on scroll, and the user can
 * request the report by e-mail. onCreate forces the report locale, fills the list adapter and the
 * totals through setValueTotal, and sets the column header texts again. Reaching the end of the
 * list calls handleGetMoreListView; its socket reply comes back in onSocketResponse and
 * processGetReport appends it. A failed page shows a retry prompt that repeats the same request.
 * The fields start, number and mIsLoadMore carry the paging state between these methods, and the
 * intent extras TYPE, START_DATE and END_DATE are read again for every request.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.ReportTotal;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.library.util.Log;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends DriverActivity implements AbsListView.OnScrollListener{

	/**
	 * Intent extra keys. TYPE holds the report category int, which picks the title and is sent
	 * with each request. MODEL holds the JSON string with a "ticket" array and a "total" object,
	 * read in onCreate.
	 */
	public static final String TYPE = "type";
	public static final String MODEL = "model";
	/**
	 * Both dates are read as strings and passed unchanged into the paging request and the e-mail
	 * request.
	 */
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
    public static final String TIMEZONE = "timezone";

    @InjectView(R.id.lvAllReport)
    ListView lvReport;

    @InjectView(R.id.tvTotalNumberOfReceiptAll)
    TextView tvNumOfReceipt;


    @InjectView(R.id.tvTotalMoneyFareAll)
    TextView tvTotalFare;
    
    @InjectView(R.id.tvTotalHeavyTraficAll)
    TextView tvTotalHeavyTraffic;
    
    @InjectView(R.id.tvTotalMoneyASurchargeAll)
    TextView tvTotalAirport;
    
    @InjectView(R.id.tvTotalRushHourAll)
    TextView tvTotalRushHour;
    
    @InjectView(R.id.tvTotalMoneyMeetDriverAll)
    TextView tvTotalMoneyMeetDriverAll;
    
    @InjectView(R.id.tvTotalNetEarning)
    TextView tvTotalNetEarning;

    @InjectView(R.id.tvTotalRidePay)
    TextView tvTotalRidePay;

    @InjectView(R.id.tvTotalGrossEarning)
    TextView tvTotalGrossEarning;

    @InjectView(R.id.tvTotalTransactionFee)
    TextView tvTotalTransactionFee;

    @InjectView(R.id.tvTotalTollFeeAll)
    TextView tvTotalTollFeeAll;
    
    @InjectView(R.id.tvTotalMoneyBookFeeAll)
    TextView tvTotalBookingFee;
    
    @InjectView(R.id.tvTotalTipsAll)
    TextView tvTotalTip;
    
    @InjectView(R.id.tvTotalPromoAll)
    TextView tvTotalPromo;

    @InjectView(R.id.tvTotalAll)
    TextView tvTotal;
    
    @InjectView(R.id.tvTotalOtherAll)
    TextView tvTotalOtherFeesAll;
    
    @InjectView(R.id.tvTotalTechFeeAll)
    TextView tvTotalTechFeeAll;
    
    @InjectView(R.id.tvTotalTaxAll)
    TextView tvTotalTaxAll;
    
    @InjectView(R.id.tvTotalSubtotalAll)
    TextView tvTotalSubtotalAll;
    
    @InjectView(R.id.tvNoResultLM)
    TextView tvNoResultLM;
    
    @InjectView(R.id.pbReport)
    View mProgressBar;

    /**
     * Stays null when the MODEL extra holds no tickets or fails to parse. onScroll checks for
     * null, so in that case paging never starts.
     */
    ReportDetailAdapter adapter;
    
    /**
     * True from the moment a page request is sent until its reply or a network error arrives.
     * onScroll fires repeatedly while the list sits at its end, and without this check each call
     * would send a duplicate request.
     */
    private boolean mIsLoadMore;
    
    /**
     * start is the offset of the most recently requested page and number is the page size. Paging
     * only begins if the first batch from the intent holds exactly number items.
     */
    private int start = 0, number = 20;
    @Inject
    ActionBar mActionBar;

    /**
     * Holds the last address the user submitted, so the success toast in onSocketResponse can name
     * it.
     */
    private String emailSent;
    
	@SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must already be bound when super.onCreate returns, since lvReport is used
        // below with no other setup.
        super.onCreate(savedInstanceState);
        //force using locale for reports
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale is changed on both the activity's resources and the base context's resources,
        // so getString through either returns report-locale text. This happens after the layout
        // was inflated, which is why the header labels are set again at the end of this method.
        conf.locale = Constants.getSupportLocale(this);
        res.updateConfiguration(conf, dm);
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
		try {
			final JSONObject object = new JSONObject(getIntent().getStringExtra(ReportDetailActivity.MODEL));
	       	Gson gson = new GsonBuilder().registerTypeAdapter(Report.class, new Report.ReportModelTypeAdapter()).create();
	        // Tickets need the custom Report adapter, while the totals object is read with a plain
	        // Gson. A missing "ticket" key throws JSONException before the totals are read; the
	        // exception is caught below and leaves the screen with no list and no totals.
	        final List<Report> reports = gson.fromJson(object.getJSONArray("ticket").toString(), new TypeToken<List<Report>>(){}.getType());
	        ReportTotal reportTotal = new Gson().fromJson(object.getJSONObject("total").toString(),ReportTotal.class);
	        // With an empty ticket list nothing is bound: no adapter, no currency labels and no
	        // totals, even when a total object was present.
	        if(reports != null && !reports.isEmpty()){
	        	String symbolISO = FleetInfoDB.getInstance(this).getCurrencyISO();
	        	// The currency headers show only the symbol, in parentheses, while the amounts are
	        	// formatted from the ISO code. For a symbol "$" each header reads "($)".
	        	setCurrency(String.format("(%s)",NumberUtils.getCurrency(symbolISO).getSymbol()));
	        	adapter = new ReportDetailAdapter(this, reports);
                adapter.setReportModel(reportTotal);
	        	lvReport.setAdapter(adapter);
	        	// The activity itself is the scroll listener, and its onScroll drives paging.
	        	lvReport.setOnScrollListener(this);
                if(reportTotal != null){
                    setValueTotal(symbolISO,reportTotal);
                }

	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// Runs even when parsing failed, so the title still matches the report type. An absent
		// TYPE extra defaults to 0, the "all" title.
		setTitleActionbar(getIntent().getIntExtra(TYPE, 0));

        ((TextView)findById(R.id.tvBID)).setText(R.string.bookID);
        ((TextView)findById(R.id.tvBC)).setText(R.string.bFee);
		((TextView)findById(R.id.tvSTax)).setText(R.string.sale_tax);
        ((TextView)findById(R.id.tvTp)).setText(R.string.tips_amt);
        ((TextView)findById(R.id.tvBBFF)).setText(R.string.bFare);
        ((TextView)findById(R.id.ttDate)).setText(R.string.text_Date);
        ((TextView)findById(R.id.ttAFee)).setText(R.string.airport_surcharge);
        ((TextView)findById(R.id.ttMeetDriver)).setText(R.string.meet_driver);
        ((TextView)findById(R.id.ttRushHour)).setText(R.string.rhour);
        ((TextView)findById(R.id.ttTrafic)).setText(R.string.htraffic);
        ((TextView)findById(R.id.ttOtherFee)).setText(R.string.other_fee);
        ((TextView)findById(R.id.ttSubtotal)).setText(R.string.sub_total);
        ((TextView)findById(R.id.ttTechFee)).setText(R.string.tech_fe);
        ((TextView)findById(R.id.ttPromo)).setText(R.string.pro_code);
        ((TextView)findById(R.id.ttTotalAmount)).setText(R.string.total_amt);
        ((TextView)findById(R.id.ttNet)).setText(R.string.net_earning);
        ((TextView)findById(R.id.ttPaidBy)).setText(R.string.paidBy);
        ((TextView)findById(R.id.ttRidePay)).setText(R.string.ride_pay);
        ((TextView)findById(R.id.ttGrossEarning)).setText(R.string.gross);
        ((TextView)findById(R.id.ttTransactionFee)).setText(R.string.transaction_fee);
        ((TextView)findById(R.id.ttTollFee)).setText(R.string.toll_fee);


    }
	
	@Override
	protected int getLayoutResource() {
		// The layout this screen uses. Every ID looked up in this class and in setCurrency must
		// exist in it.
		return R.layout.report_details_activity;
	}

	/**
	 * Writes the same bracketed symbol into every currency header of the totals block, including
	 * rows that setValueTotal later hides.
	 */
	private void setCurrency(String currency){
		((TextView)findById(R.id.tvCurFare)).setText(currency);
		((TextView)findById(R.id.tvCurAirport)).setText(currency);
		((TextView)findById(R.id.tvCurRush)).setText(currency);
		((TextView)findById(R.id.tvCurTraffic)).setText(currency);
		((TextView)findById(R.id.tvCurBFee)).setText(currency);
		((TextView)findById(R.id.tvCurTip)).setText(currency);
		((TextView)findById(R.id.tvCurPromo)).setText(currency);
		((TextView)findById(R.id.tvCurTotal)).setText(currency);
		((TextView)findById(R.id.tvCurOther)).setText(currency);
		((TextView)findById(R.id.tvCurSubtotal)).setText(currency);
		((TextView)findById(R.id.tvCurTechfee)).setText(currency);
		((TextView)findById(R.id.tvCurTax)).setText(currency);
		((TextView)findById(R.id.tvCurMeetDriver)).setText(currency);

        ((TextView)findById(R.id.tvCurNetEarning)).setText(currency);
        ((TextView)findById(R.id.tvCurRidePay)).setText(currency);
        ((TextView)findById(R.id.tvCurGrossEarning)).setText(currency);
        ((TextView)findById(R.id.tvCurTransactionFee)).setText(currency);

        ((TextView)findById(R.id.tvCurTollFee)).setText(currency);

	}
	
	@Override
	protected void onDestroy() {
		Log.d( "Transaction too large","Transaction too large");
		super.onDestroy();
	}
	/**
	 * Maps the report type to the action bar title. Types 0 to 10 each have a title; any other
	 * value leaves the title as it was.
	 */
	private void setTitleActionbar(int type){
		switch(type) {
		case 0:
			mActionBar.setTitle(getString(R.string.all));
			break;
		case 1:
			mActionBar.setTitle(getString(R.string.personal_card));
			break;
		case 2:
			mActionBar.setTitle(getString(R.string.text_cash));
			break;
		case 3:
			mActionBar.setTitle(getString(R.string.canceled));
			break;
		case 4:
			mActionBar.setTitle(getString(R.string.noshow));
			break;
		case 5:
			mActionBar.setTitle(getString(R.string.incident));
			break;
		case 6:
			mActionBar.setTitle(getString(R.string.fleet_card));
			break;
		case 7:
			mActionBar.setTitle(getString(R.string.mDispatcher_card));
			break;
		case 8:
			mActionBar.setTitle(getString(R.string.corporate_card));
			break;
		case 9:
			mActionBar.setTitle(getString(R.string.direct_billing));
			break;
		case 10:
			mActionBar.setTitle(getString(R.string.corporate_prepaid));
			break;
		default:
			break;		
		}
	}
		/**
		 * Fills the totals block from reportTotal. The receipt count is shown as a plain integer,
		 * and each amount goes through NumberUtils.roundNumberNoISO with the fleet currency code.
		 * Fare, booking fee (filled from the partner commission), promo, total, subtotal, net,
		 * gross and ride payment are set unconditionally. Each remaining fee is shown only when
		 * its flag is set; otherwise its value view, title row and divider views are hidden so
		 * that no empty row remains.
		 */
		private void setValueTotal(String symbolISO,ReportTotal reportTotal){
		tvNumOfReceipt.setText(String.valueOf(reportTotal.getTotalReceipts()));

		tvTotalFare.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getFare()));

		tvTotalBookingFee.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getPartnerCommission()));
		tvTotalPromo.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getPromoAmount()));
		tvTotal.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTotal()));
		tvTotalSubtotalAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getSubTotal()));

        tvTotalNetEarning.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getNetEarning()));
        tvTotalGrossEarning.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getGrossEarning()));
        tvTotalRidePay.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getRidePayment()));

        // The transaction fee row depends on a fleet setting from FleetInfoDB, not on a flag in
        // reportTotal like the rows below.
        if(FleetInfoDB.getInstance(this).isShowTransactionFee()){
		    tvTotalTransactionFee.setText(NumberUtils.roundNumberNoISO(symbolISO,reportTotal.getTransactionFee()));
        }else{
            tvTotalTransactionFee.setVisibility(View.GONE);
            findById(R.id.viewTSF).setVisibility(View.GONE);
            findById(R.id.llTTTransaction).setVisibility(View.GONE);
            findById(R.id.btTSF).setVisibility(View.GONE);

        }
		if(reportTotal.getTechFeeActive())
			tvTotalTechFeeAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTechFee()));
		else{
			findById(R.id.viewTF).setVisibility(View.GONE);
			findById(R.id.rlTitleTechFee).setVisibility(View.GONE);
			findById(R.id.viewTF2).setVisibility(View.GONE);
			tvTotalTechFeeAll.setVisibility(View.GONE);
		}
		if(reportTotal.isRushHourActive())
			tvTotalRushHour.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getRushHour()));
		else{
			tvTotalRushHour.setVisibility(View.GONE);
			findById(R.id.vRH).setVisibility(View.GONE);
			findById(R.id.vRH2).setVisibility(View.GONE);
			findById(R.id.rlTitleRH).setVisibility(View.GONE);
		}
        if(reportTotal.isOtherFeeActive())
		{		tvTotalOtherFeesAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getOtherFees()));
        }
		else{
			tvTotalOtherFeesAll.setVisibility(View.GONE);
			findById(R.id.rlTitleOT).setVisibility(View.GONE);
			findById(R.id.vOT).setVisibility(View.GONE);
			findById(R.id.vOT2).setVisibility(View.GONE);
		}
		if(reportTotal.isHeavyTrafficActive())
			tvTotalHeavyTraffic.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getHeavyTraffic()));
		else{
			tvTotalHeavyTraffic.setVisibility(View.GONE);
			findById(R.id.rlTitleHeavy).setVisibility(View.GONE);
			findById(R.id.vHV).setVisibility(View.GONE);
			findById(R.id.vHV2).setVisibility(View.GONE);
		}
		if(reportTotal.isTaxActive())
			tvTotalTaxAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTax()));
		else{
			tvTotalTaxAll.setVisibility(View.GONE);
			findById(R.id.rlTitleTax).setVisibility(View.GONE);
			findById(R.id.vTA).setVisibility(View.GONE);
			findById(R.id.vTA2).setVisibility(View.GONE);
		}
		if(reportTotal.isAirportActive())
			tvTotalAirport.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getAirportSurcharge()));
		else{
			tvTotalAirport.setVisibility(View.GONE);
			findById(R.id.rlTitleSurcharge).setVisibility(View.GONE);
			findById(R.id.vSC).setVisibility(View.GONE);
			findById(R.id.vSC2).setVisibility(View.GONE);
		}
		if(reportTotal.isMeetDriverActive())
		{
			tvTotalMoneyMeetDriverAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getMeetDriverFee()));
        }
		else{
			tvTotalMoneyMeetDriverAll.setVisibility(View.GONE);
			findById(R.id.rlTitleMeetDriver).setVisibility(View.GONE);
			findById(R.id.vMD).setVisibility(View.GONE);
			findById(R.id.vMD2).setVisibility(View.GONE);
		}

		if(reportTotal.isTipActive())
		{	
			tvTotalTip.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTip()));
        }
		else{
			tvTotalTip.setVisibility(View.GONE);
			findById(R.id.rlTip).setVisibility(View.GONE);
			findById(R.id.vTP).setVisibility(View.GONE);
			findById(R.id.vTP2).setVisibility(View.GONE);
		}
        if(reportTotal.isTollFeeActive())
        {
            tvTotalTollFeeAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTollFee()));
        }
        else{
            tvTotalTollFeeAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee).setVisibility(View.GONE);
        }

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_email, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the e-mail action closes the screen, and that includes the home/up
        // button. The method returns true in both cases, so the item is consumed here.
        switch (item.getItemId()) {
        case R.id.action_email: {
            onEmailClick();
            break;
        }
        default:
        	finish();
        	break;
        }
        return true;
    }
	@Override
	public void onBackPressed(){		
			finish();		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void onEmailClick() {
		// Inflated without a parent because the view is placed into the confirm dialog.
		final View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
		final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);
		// The send handler checks the address in two steps. An empty address and a malformed
		// address each get their own toast, and neither sends anything. Only a valid address shows
		// the progress dialog and sends "sendMailApp" with the same type and date range as the
		// report on screen.
		Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send,
				new Messages.Listener() {
					
					@Override
					public void onClick() {
						// Stored in a field rather than a local, so the reply handler can quote
						// the address.
						emailSent = edtEmailTo.getText().toString().trim();
						if (!TextUtils.isEmpty(emailSent)) {
							if (EmailValidator.validate(emailSent)) {
								Messages.showProgress(ReportDetailActivity.this);
								int typeReport = getIntent().getIntExtra(TYPE, 0);
								final JSONObject jsonSend = ServiceUtils.getJSONSendReport(
										emailSent, getIntent().getStringExtra(START_DATE),
										getIntent().getStringExtra(ReportDetailActivity.END_DATE),
										typeReport);
								callSocket(new RequestEvent(jsonSend, "sendMailApp",
										ReportDetailActivity.this));
							} else {
								Messages.showToast(ReportDetailActivity.this,
										getString(R.string.invalidate_email), false);
							}
						} else {
							Messages.showToast(ReportDetailActivity.this,
									getString(R.string.null_email), false);
						}
					}
					
				});
	}
	
	@Override
	public void onSocketResponse(final String action, final Object data) {
		// Replies are routed by the action name given to the RequestEvent when the request was
		// sent. Any other action is ignored.
		switch (action) {
		case "reportReceiptPagination":
				processGetReport(data);
				break;
		case "sendMailApp": {
			// Closes the progress dialog opened in onEmailClick before any toast, whatever the
			// outcome.
			Messages.closeMessage();
			final JSONObject object = (JSONObject) data;
			try {
				final String code = object.getString("returnCode");
				// returnCode is compared as a string, so only the exact text "200" counts as
				// success.
				if ("200".equals(code)) {
					Messages.showToast(ReportDetailActivity.this, getString(R.string.send_report_ok, emailSent), true);
				} else {
					Messages.showToast(ReportDetailActivity.this, getString(R.string.send_report_error), true);
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}
	
	@Override
	public void onRequestNetworkError() {
		// The view changes are posted to the main thread, so this can be called from whatever
		// thread reports the error. Clearing mIsLoadMore lets the retry prompt send a request
		// again. start is not rolled back, so a retry asks for the same offset as the failed
		// request.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mIsLoadMore = false;
				mProgressBar.setVisibility(View.GONE);
				tvNoResultLM.setVisibility(View.VISIBLE);
				
			}
		});
			
	}
	@OnClick(R.id.tvNoResultLM)
	void onRetryLoad(){
		handleGetMoreListView();
	}
	
	/**
	 * Handles a "reportReceiptPagination" reply. mIsLoadMore is cleared first, so a reply with any
	 * outcome reopens paging.
	 */
	private void processGetReport(final Object data){
		try {
			mIsLoadMore = false;
			// Every reply ends the wait, an empty last page and an error as well.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
				}
			});
			final JSONObject object = new JSONObject(data.toString());
			String returnCode;
			if (object.has("returnCode")) {
				returnCode = object.getString("returnCode");
			} else {
				// A reply without returnCode is treated as 500. It therefore falls into the
				// default branch and shows the retry prompt.
				returnCode = "500";
			}
			switch (Integer.parseInt(returnCode)) {
			case 200: {
				final JSONObject objects = object.getJSONObject("response");
		       	Gson gson = new GsonBuilder().registerTypeAdapter(Report.class, new Report.ReportModelTypeAdapter()).create();
		        final List<Report> reports = gson.fromJson(objects.getJSONArray("ticket").toString(), new TypeToken<List<Report>>(){}.getType());
		        // An empty page adds nothing, so the adapter count stays below start + number and
		        // onScroll stops asking for more. Example: after a first page of 20, start is 20.
		        // A second page of 20 brings the count to 40 = 20 + 20, so another page can load;
		        // a page of 7 leaves 27 and paging ends.
		        if (reports != null && !reports.isEmpty()) {
		        	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Rows are appended on the main thread, and notifyDataSetChanged makes
							// the ListView show them.
							adapter.addAll(reports);
							adapter.notifyDataSetChanged();
						}
					});
		        	
		        }
		        break;
			}
			case 405: {
				// Code 405 shows a toast but no retry prompt. start stays advanced and the count
				// is now short of start + number, so no further page is requested.
				Messages.showToast(ReportDetailActivity.this, getString(R.string.no_result_found), false);
				break;
			}
			default: {
				Messages.showToast(ReportDetailActivity.this, getString(R.string.error_connection), false);
				// The page was not loaded: the retry prompt asks for it again.
				onRequestNetworkError();
				break;
			}
			}
		}catch (final JSONException e){
			// A malformed reply is only logged. The progress bar was already set to hide above,
			// but the retry prompt does not appear.
			e.printStackTrace();
		}
	}
	
	private void handleGetMoreListView(){
		// Shows the spinner and hides the retry prompt before sending, so the two are never
		// visible together during a request.
		mProgressBar.setVisibility(View.VISIBLE);
		tvNoResultLM.setVisibility(View.GONE);
		String startDate = getIntent().getStringExtra(ReportDetailActivity.START_DATE);
		String endDate = getIntent().getStringExtra(ReportDetailActivity.END_DATE);
		final int typeReport = getIntent().getIntExtra(ReportDetailActivity.TYPE, 0);
		// The request combines the fleet and user ids from UserInfoDB with the intent's date range
		// and type, and asks for number rows starting at offset start.
		final HashMap<String, String> userInfo = UserInfoDB.getInstance(this).getUserIdAndFleetId();
		final JSONObject jsonObject = ServiceUtils.getJSONGetListReport(userInfo.get("fleetId"), 
				userInfo.get("userId"), startDate, endDate, typeReport, start, number);
		// The reply arrives in onSocketResponse under this same action name.
		callSocket(new RequestEvent(jsonObject, "reportReceiptPagination", this));
	}
	
	
	/**
	 * Required by the listener interface. All paging decisions are made in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem equals totalItemCount once the last row is visible. A load starts only when the
		// adapter count exactly fills the pages requested so far, meaning the last page came back
		// full. Example: with 20 rows and start 0, reaching the bottom sets start to 20 and
		// requests rows 20 to 39.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (adapter != null && lastItem == totalItemCount && adapter.getCount() == start + number && !mIsLoadMore) {
			// start is advanced before the request, so it always names the page being loaded, and
			// a retry reuses it.
			start += number;
			mIsLoadMore = true;
			handleGetMoreListView();
		}
		
	}
}
