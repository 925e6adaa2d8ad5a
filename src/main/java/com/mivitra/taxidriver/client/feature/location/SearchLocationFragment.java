/*
 * Runs a place search as the driver types: each text change restarts a half-second timer on the
 * main thread, and when it fires the trimmed text is sent with the driver's position and the reply
 * fills the result list. lastQuery ties each reply to the newest text, so a late reply for older
 * text cannot replace newer results. Tapping a result that has a location returns it to the
 * hosting activity and closes it.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.maps.SearchDetailResponse;
import com.mivitra.taxidriver.client.core.model.book.BookingLocation;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.library.util.Log;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Place search: the typed text goes to the location service (through the provider service, as
 * the drop-off geocode fallback does) and a tapped result is handed back to the calling screen.
 */
public class SearchLocationFragment extends DriverFragment {

    /**
     * Wait after the last key press before searching, so typing doesn't send one call per letter.
     */
    private static final long SEARCH_DELAY = 500;

    private EditText etSearch;
    private ListView lvSearch;
    private TextView tvSearchEmpty;
    private View pbSearch;
    private ResultAdapter adapter;
    /**
     * Bound to the main looper so the delayed search runs on the UI thread, where it touches
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Text of the last search sent; replies for older texts are dropped.
     */
    private String lastQuery = "";

    /**
     * Reads the box when it fires, so the search uses the text as it stood after the last key
     * press.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(etSearch.getText().toString().trim());
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.search_location_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        lvSearch = (ListView) view.findViewById(R.id.lvSearch);
        tvSearchEmpty = (TextView) view.findViewById(R.id.tvSearchEmpty);
        pbSearch = view.findViewById(R.id.pbSearch);

        adapter = new ResultAdapter(getActivity());
        lvSearch.setAdapter(adapter);
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResultClick(adapter.getItem(position));
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing before posting pushes the search back on every key press; typing "abc"
                // quickly sends one search for "abc", 500 ms after the "c".
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, SEARCH_DELAY);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A search still waiting would otherwise fire after the views are gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    private void search(String query) {
        // The timer can fire after the fragment is detached; nothing is sent then.
        if (getActivity() == null) {
            return;
        }
        // Set even for empty text, so a reply still pending for the previous text is dropped once
        // the box is cleared.
        lastQuery = query;
        if (TextUtils.isEmpty(query)) {
            // null means "no search" rather than "no results": the list is cleared and the empty
            // note stays hidden.
            showResults(null);
            return;
        }
        pbSearch.setVisibility(View.VISIBLE);
        tvSearchEmpty.setVisibility(View.GONE);
        // The fleet id, token map and in-China flag all come from DeviceDB; the flag picks
        // "tencent" over "google" as the provider named in the request.
        DeviceDB deviceDB = DeviceDB.getInstance(getActivity());
        // Results are looked for around the driver when a position is known.
        Location location = getCurrentLocation();
        // Falls back to the last position stored in DeviceDB when no current one is known.
        if (location == null) {
            location = deviceDB.getLastKnowLocation();
        }
        // near is "latitude,longitude", for example "48.85,2.35", or an empty string when no
        // position is known at all.
        String near = location != null ? location.getLatitude() + "," + location.getLongitude() : "";
        Log.d(TAG, "search: " + query + " near " + near);
        ((DriverActivity) getActivity()).provideQUpLocationClient(true).searchPlace(deviceDB.getFleetId(),
                deviceDB.getTokenMap(), query, near, "android_v3_unicabdriver",
                deviceDB.isInChina() ? "tencent" : "google", new SearchCallback(query));
    }

    private void showResults(List<SearchDetailResponse> results) {
        // The spinner is hidden for every outcome, including a cleared box.
        pbSearch.setVisibility(View.GONE);
        adapter.clear();
        if (results != null) {
            adapter.addAll(results);
        }
        // The empty note shows only for a real empty list from the server; a null list shows
        // neither rows nor note.
        tvSearchEmpty.setVisibility(results != null && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onResultClick(SearchDetailResponse result) {
        Activity activity = getActivity();
        // Results without a search detail do nothing on tap, so what is returned always carries a
        // location.
        if (activity == null || result == null || result.getSearchDetail() == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("searchResult", result);
        // The result is set before finish, so the calling screen receives it with RESULT_OK.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Retrofit calls back on the main thread; a reply that comes after the screen is gone, or for
     * a text that was changed since, is ignored.
     */
    private class SearchCallback implements Callback<List<SearchDetailResponse>> {
        /**
         * The text this call was sent for; compared with lastQuery when the reply comes.
         */
        private final String query;

        SearchCallback(String query) {
            this.query = query;
        }

        @Override
        public void success(List<SearchDetailResponse> results, Response response) {
            // Example: "par" is sent, then "paris"; the reply for "par" finds lastQuery "paris"
            // and is dropped.
            if (getActivity() == null || !query.equals(lastQuery)) {
                return;
            }
            showResults(results);
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() == null || !query.equals(lastQuery)) {
                return;
            }
            pbSearch.setVisibility(View.GONE);
            // A response means the server answered with an error status; no response means the
            // request did not get through.
            if (error.getResponse() != null) {
                if (error.getResponse().getStatus() == 401) {
                    // the map token has expired: fetch a new one for the next search
                    ((DriverActivity) getActivity()).getMapToken();
                }
                // The status code is appended to the message, for example 500 after the
                // server_unavailable text.
                Messages.showToast(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
            } else {
                Messages.showToast(getActivity(), R.string.no_connection, false);
            }
        }
    }

    /**
     * Each row shows the place name (or the address when there is none) over the address.
     */
    private static class ResultAdapter extends ArrayAdapter<SearchDetailResponse> {

        ResultAdapter(Context context) {
            // text1 is given to super, but getView is overridden and binds both lines itself.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BookingLocation location = getItem(position).getSearchDetail();
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
            if (location == null) {
                text1.setText(null);
                text2.setText(null);
            } else {
                // The name line falls back to the address when the business name is null or empty.
                text1.setText(TextUtils.isEmpty(location.getBusinessName()) ? location.getAddress() : location.getBusinessName());
                text2.setText(location.getAddress());
            }
            return convertView;
        }
    }
}
