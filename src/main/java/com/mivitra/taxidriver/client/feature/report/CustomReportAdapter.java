/*
 * Feeds a string array to a spinner: the closed view and each drop-down row are inflated from a
 * layout resource and filled by one bind method, which writes the item into the row's
 * tvSpinnerItem text view.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;

/**
 * Payment-type spinner of the report screen. The closed spinner and its drop-down rows both use
 * the given row layout, whose text view is tvSpinnerItem.
 */
public class CustomReportAdapter extends ArrayAdapter<String> {

    private final int mResource;
    /**
     * Starts equal to the closed-view layout, so drop-down rows use that same layout until
     * setDropDownViewResource picks another one.
     */
    private int mDropDownResource;

    public CustomReportAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        mResource = resource;
        mDropDownResource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // Kept here as well because getDropDownView inflates its rows itself, through bind, and
        // not through the superclass.
        mDropDownResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, mResource);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, mDropDownResource);
    }

    private View bind(int position, View convertView, ViewGroup parent, int resource) {
        View row = convertView;
        // A recycled row is reused when the list offers one; only a new row is inflated, and it is
        // not attached to the parent.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) row.findViewById(R.id.tvSpinnerItem)).setText(getItem(position));
        return row;
    }
}
