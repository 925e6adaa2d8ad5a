/*
 * Loads receipts over the socket in pages of 20 and appends each page to one adapter. The scroll
 * listener asks for the next page when the last row shows, no request is in flight, and the
 * adapter holds exactly start + number rows; a short or failed page stops it. A network error
 * turns the empty-text view into a retry button that repeats the request for the current start.
 * mIsLoading and the progress view are reset on the UI thread when a reply or an error arrives.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's closed receipts, a page at a time ("listTicketsByUserAndStatus"). A tap opens
 * ReceiptDetailActivity with the receipt.
 */
public class ReceiptFragment extends DriverFragment implements AbsListView.OnScrollListener {

    /**
     * Ticket status asked for: completed (paid) trips.
     */
    private static final int STATUS_COMPLETED = 1;

    private ListView lvReceipt;
    private TextView tvNoReceipt;
    private View pbReceipt;
    private ReceiptAdapter mAdapter;

    /**
     * Offset of the last page asked for; a full page (start + number rows) lets the next one load.
     */
    private int start = 0;
    /**
     * Page size; start moves forward by this much for each new page.
     */
    private final int number = 20;
    /**
     * True from loadPage until a reply or a network error arrives; it keeps onScroll from sending
     * the same page twice.
     */
    private boolean mIsLoading;

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.receipts);
        lvReceipt = (ListView) view.findViewById(R.id.lvReceipt);
        tvNoReceipt = (TextView) view.findViewById(R.id.tvNoReceipt);
        pbReceipt = view.findViewById(R.id.pbReceipt);
        mAdapter = new ReceiptAdapter(getActivity());
        lvReceipt.setAdapter(mAdapter);
        lvReceipt.setOnScrollListener(this);
        lvReceipt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ReceiptDetailActivity.class);
                // The Receipt is put as an extra, so it must be Parcelable or Serializable for
                // putExtra to accept it.
                intent.putExtra("receipt", mAdapter.getItem(position));
                startActivity(intent);
            }
        });
        tvNoReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry of the page that failed.
                loadPage();
            }
        });
        // start is reset on every view creation, and the adapter is new as well, so paging begins
        // again at the first page.
        start = 0;
        loadPage();
    }

    private void loadPage() {
        HashMap<String, String> user = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();
        if (user == null) {
            // Without a stored user, no request is sent and the progress view stays as it was.
            return;
        }
        mIsLoading = true;
        pbReceipt.setVisibility(View.VISIBLE);
        tvNoReceipt.setVisibility(View.GONE);
        callSocket(new RequestEvent(ServiceUtils.getJSONGetListReceipt(start, user.get("userId"),
                user.get("fleetId"), STATUS_COMPLETED, number), "listTicketsByUserAndStatus", this));
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        switch (action) {
            case "listTicketsByUserAndStatus":
                onListReceiptResponse(data);
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                pbReceipt.setVisibility(View.GONE);
                tvNoReceipt.setText(R.string.tap_to_retry);
                tvNoReceipt.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reply {returnCode, response: [Receipt]}.
     */
    private void onListReceiptResponse(Object data) {
        List<Receipt> list = null;
        try {
            JSONObject result = (JSONObject) data;
            // A non-200 reply or a bad payload leaves list null, so nothing is appended; if the
            // adapter is then empty, the no-receipt text shows.
            if ("200".equals(result.getString("returnCode"))) {
                list = new Gson().fromJson(result.getJSONArray("response").toString(),
                        new TypeToken<List<Receipt>>(){}.getType());
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        final List<Receipt> page = list;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                pbReceipt.setVisibility(View.GONE);
                if (page != null) {
                    mAdapter.addAll(page);
                }
                if (mAdapter.getCount() == 0) {
                    tvNoReceipt.setText(R.string.no_receipt);
                    tvNoReceipt.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: after the first full page, start is 0 and the count is 20, so reaching the
        // bottom sets start to 20 and asks for rows 20 to 39. A page of 12 leaves the count at 32,
        // not 40, so loading stops there; a failed page leaves it at 20, which stops loading too.
        if (mAdapter != null && !mIsLoading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount == totalItemCount
                && mAdapter.getCount() == start + number) {
            start += number;
            loadPage();
        }
    }
}
