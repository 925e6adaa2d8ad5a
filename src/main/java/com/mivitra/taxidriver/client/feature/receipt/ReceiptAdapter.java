/*
 * Lists receipts as rows showing the book id, completion time, total and payment status. Each new
 * row is inflated from the item layout, and its text views are cached in a ViewHolder stored as
 * the row's tag. Recycled rows reuse that holder and only have their texts reset from the receipt
 * at that position.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

/**
 * Receipt list adapter
 */
public class ReceiptAdapter extends ArrayAdapter<Receipt> {
    /**
     * Cast to Activity when inflating, so the adapter must be built with an Activity context or
     * inflation throws ClassCastException.
     */
    private Context mContext;

    public ReceiptAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // default one.
        super(context, 0);
        this.mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        View row = convertView;

        // A null convertView means no row is free to recycle, so a new row and holder are made.
        if (row == null) {
            viewHolder = new ViewHolder();
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.receipt_item,  parent, false);

            viewHolder.mBookId = (TextView) row.findViewById(R.id.tvBookIdReceipt);
            viewHolder.mTimeComplete = (TextView) row.findViewById(R.id.tvTimeReceipt);
            viewHolder.mTotal = (TextView) row.findViewById(R.id.tvTotalReceipt);
            viewHolder.mStatus = (TextView) row.findViewById(R.id.tvStatusReceipt);

            // The tag keeps the holder with the row, so recycled rows skip the findViewById calls.
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }
        Receipt receipt = getItem(position);
        assert receipt != null;
        viewHolder.mBookId.setText(receipt.getBookId());
        // The completion time is formatted in the destination time zone, not the device's zone.
        viewHolder.mTimeComplete.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), mContext));
        viewHolder.mTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
        viewHolder.mStatus.setText(receipt.getPaidByString());

        return row;
    }

    /**
     * Holds one row's four text views so recycled rows can be refilled directly.
     */
    private class ViewHolder {
        private TextView mBookId;
        private TextView mTimeComplete;
        private TextView mTotal;
        private TextView mStatus;
    }
}
