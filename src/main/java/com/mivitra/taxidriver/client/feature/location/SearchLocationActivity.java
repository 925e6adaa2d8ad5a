package com.mivitra.taxidriver.client.feature.location;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;

/**
 * Hosts SearchLocationFragment. The place the driver picks comes back with RESULT_OK as the
 * "searchResult" extra (a SearchDetailResponse).
 */
public class SearchLocationActivity extends DriverActivity {

    /**
     * What the search is for, passed as the "searchType" extra.
     */
    public enum SearchType {
        drop
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_location_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchType type = (SearchType) getIntent().getSerializableExtra("searchType");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(type == SearchType.drop ? R.string.search_drop_title : R.string.search_title);
        }
        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containSearch, new SearchLocationFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
