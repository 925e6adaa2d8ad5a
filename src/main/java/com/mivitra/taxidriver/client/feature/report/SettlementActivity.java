/*
 * Shows a driver's settlement history as a paged list. The first page and its total arrive as JSON
 * in the launching intent, and later pages are requested over the socket when the list is scrolled
 * to its end. onScroll advances start and sets mIsLoadMore before handleGetMoreListView shows the
 * progress view and sends a settlementHistory request. onSocketResponse hands the reply to
 * processGetSettlement, which clears the flag and appends the rows on the UI thread. On an error
 * the no-result text appears, and tapping it requests the same page again.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.model.SettlementTotal;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementActivity extends DriverActivity implements AbsListView.OnScrollListener {
    /**
     * Intent extra key; its value is JSON text holding a settlement array and a total object.
     */
    public static final String MODEL = "model";
    @InjectView(R.id.tvTitleSettleAmount)
    TextView tvTitleSettleAmount;
    @InjectView(R.id.lvAllSettlement)
    ListView lvAllSettlement;
    @InjectView(R.id.tvTotalSettlePaid)
    TextView tvTotalSettlePaid;
    @InjectView(R.id.tvNoResultSettlement)
    TextView tvNoResultSettlement;
    @InjectView(R.id.pbSettlement)
    View pbSettlement;

    //List All
    SettlementDetailAdapter adapter;
    /**
     * True while a page request is outstanding, so onScroll cannot send a second request for the
     * same end of list.
     */
    private boolean mIsLoadMore;
    /**
     * Offset of the last page asked for: 0 for the page from the intent, then grown by number
     * before each further request.
     */
    private int start = 0;
    /**
     * Page size; the list is only treated as possibly longer while its count equals start +
     * number, meaning every page so far came back full.
     */
    private int number = 20;

    @Override
    protected int getLayoutResource() {
        return R.layout.settlement_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String modelSettlement = getIntent().getStringExtra(MODEL);
        JSONObject object = null;
        try {
            object = new JSONObject(modelSettlement);
            Gson gson  = new GsonBuilder().registerTypeAdapter(Settlement.class, new Settlement.SettlementModelTypeAdapter()).create();
            List<Settlement> list = gson.fromJson(object.getJSONArray("settlement").toString(), new TypeToken<List<Settlement>>() {}.getType());
            SettlementTotal itemTotal = new Gson().fromJson(object.getJSONObject("total").toString(), SettlementTotal.class);
            // With an empty first page no adapter or scroll listener is set, so no further page is
            // ever requested and the title and total stay unset.
            if (list != null && !list.isEmpty()) {
                final String symbolISO = FleetInfoDB.getInstance(this).getCurrencyISO();
                // The title format receives the currency symbol for the fleet's ISO code.
                tvTitleSettleAmount.setText(String.format(getString(R.string.total_set_amount), NumberUtils.getCurrency(symbolISO).getSymbol()));
                adapter = new SettlementDetailAdapter(this, list);
                lvAllSettlement.setAdapter(adapter);
                lvAllSettlement.setOnScrollListener(this);
                if (itemTotal != null)
                    tvTotalSettlePaid.setText(NumberUtils.roundNumber(symbolISO, itemTotal.getTotalAmount()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleGetMoreListView() {
        pbSettlement.setVisibility(View.VISIBLE);
        tvNoResultSettlement.setVisibility(View.GONE);
        // Uses start as already advanced by onScroll, so a retry asks for the same page again
        // rather than the next one.
        JSONObject params = ServiceUtils.getJSONGetListSettlement(start, number);
        callSocket(new RequestEvent(params, "settlementHistory", this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row; it equals totalItemCount once the bottom of the
        // list is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (adapter != null) {
            // Example: a first page of 20 rows gives count 20 = 0 + 20, so reaching the bottom
            // sets start to 20 and requests rows 20 to 39; if 20 more arrive, 40 = 20 + 20 allows
            // the next page, while a short or empty page leaves the count below start + number and
            // loading stops.
            if ((lastInScreen == totalItemCount) && (adapter.getCount() == (start + number))) {
                if (!mIsLoadMore) {
                    start += number;
                    mIsLoadMore = true;
                    handleGetMoreListView();
                }
            }
        }
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        // Only settlementHistory replies are handled; other actions are ignored.
        switch (action) {
            case "settlementHistory":
                processGetSettlement(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        // Views may only be touched on the UI thread, and this callback can run off it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag does not let scrolling retry, because start has already moved
                // past the adapter's count; the retry text is the way to request the page again.
                mIsLoadMore = false;
                pbSettlement.setVisibility(View.GONE);
                tvNoResultSettlement.setVisibility(View.VISIBLE);
            }
        });
    }

    private void processGetSettlement(Object arg) {
        try {
            mIsLoadMore = false;
            // Every reply ends the wait, an empty last page and an error as well.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pbSettlement.setVisibility(View.GONE);
                }
            });
            JSONObject objResponse = new JSONObject(arg.toString());
            // A reply without returnCode counts as 500 and takes the error branch.
            String code = "500";
            if (objResponse.has("returnCode")) {
                code = objResponse.getString("returnCode");
            }
            switch (Integer.parseInt(code)) {
                case 200:
                    JSONObject objData = objResponse.getJSONObject("response");
                    Gson gson = new GsonBuilder().registerTypeAdapter(Settlement.class, new Settlement.SettlementModelTypeAdapter()).create();
                    final List<Settlement> list = gson.fromJson(objData.getJSONArray("settlement").toString(), new TypeToken<List<Settlement>>() {
                    }.getType());
                    // An empty page appends nothing, so the count stays below start + number and
                    // no further page is requested.
                    if (list != null && !list.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                case 405:
                    // 405 only shows a toast; the retry text stays hidden and start stays
                    // advanced.
                    Messages.showToast(SettlementActivity.this, getString(R.string.no_result_found), false);
                    break;
                default:
                    Messages.showToast(SettlementActivity.this, getString(R.string.error_connection), false);
                    // The page was not loaded: the retry text asks for it again.
                    onRequestNetworkError();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvNoResultSettlement)
    void onRetryLoad() {
        handleGetMoreListView();
    }
}
