/*
 * Renders each settlement as a row showing its settle date, its date range on two lines and its
 * paid amount in the fleet's currency. getView inflates the row layout only when no view is
 * recycled and keeps its text views in a ViewHolder tag, so reused rows skip the lookups.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.List;

public class SettlementDetailAdapter extends ArrayAdapter<Settlement> {


    /**
     * Kept because getView casts it to Activity to get an inflater, so the adapter must be built
     * with an Activity.
     */
    private Context context;

    public SettlementDetailAdapter(Context context, List<Settlement> arr) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, arr);
        this.context = context;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;
        if (row == null) {
            row = ((Activity) this.context).getLayoutInflater().inflate(R.layout.item_settlement, parent, false);
            holder = new ViewHolder();

            holder.tvSettleDate = (TextView) row.findViewById(R.id.tvSettleDate);
            holder.tvDateRange = (TextView) row.findViewById(R.id.tvDateRange);
            holder.tvTotalSettleAmount = (TextView) row.findViewById(R.id.tvTotalSettleAmount);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Settlement model = getItem(position);
        // A null item leaves a recycled row showing whatever it held before.
        if (model != null) {
            // Missing dates stay empty; with only rangeFrom set, dateRange becomes the formatted
            // from date, a newline and a blank second line.
            String rangeFrom = "";
            String rangeTo = "";
            String settleDate = "";

            if (!TextUtils.isEmpty(model.getSettledDate())) {
                settleDate = DateUtils.formatDateSettlement(model.getSettledDate(), context);
            }
            if (!TextUtils.isEmpty(model.getRangeFrom())) {
                rangeFrom = DateUtils.formatDateSettlement(model.getRangeFrom(), context);
            }
            if (!TextUtils.isEmpty(model.getRangeTo())) {
                rangeTo = DateUtils.formatDateSettlement(model.getRangeTo(), context);
            }

            String dateRange = rangeFrom + "\n" + rangeTo;
            double totalSettle = model.getPaidAmount();
            // The currency code is read from FleetInfoDB each time a row is bound.
            String symbolISO = FleetInfoDB.getInstance(context).getCurrencyISO();

            holder.tvSettleDate.setText(settleDate);
            holder.tvDateRange.setText(dateRange);
            holder.tvTotalSettleAmount.setText(NumberUtils.roundNumber(symbolISO, totalSettle));
        }
        return row;
    }

    private class ViewHolder {
        TextView tvSettleDate;
        TextView tvDateRange;
        TextView tvTotalSettleAmount;
    }
}
