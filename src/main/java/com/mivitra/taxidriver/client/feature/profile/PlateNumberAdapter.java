/*
 * Backs a list of plate numbers drawn as radio-button rows, where a row is checked if its plate
 * carries the default flag or, failing that, if its id equals idDefault. Tapping a row's radio
 * button moves the default flag onto the tapped plate, clears idDefault and redraws, and getView
 * then records the checked plate as the selection. The nested filter snapshots the full list into
 * mOriginalValues on first use. It keeps plates whose search text contains the typed text,
 * ignoring case, and republishes them through clear and addAll so that mObjects and the adapter's
 * rows are rebuilt together.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class PlateNumberAdapter extends ArrayAdapter<PlateNumber> {
    private Activity mContext;
    /**
     * Full unfiltered list, null until the filter first runs; getItem and the click handler fall
     * back on it.
     */
    private ArrayList<PlateNumber> mOriginalValues;
    /**
     * Rows currently shown; addAll keeps it in step with the adapter's own list, and each filter
     * result replaces it.
     */
    private List<PlateNumber> mObjects;
    /**
     * Guards the copies of mOriginalValues, since performFiltering runs on a worker thread while
     * publishResults runs on the UI thread.
     */
    private final Object mLock = new Object();
    private PlateNumber mSelectedPlate = null;
    private String idDefault;
    /**
     * -1 means no position is recorded; only a row matching idDefault sets it.
     */
    private int mSelectedPosition = -1;

    PlateNumberAdapter(Activity context) {
        super(context, 0);
        mContext = context;
        mObjects = new ArrayList<>();
    }

    void setIdDefault (String id) {
        idDefault = id;
    }

    @Override
    public void addAll (@NonNull Collection<? extends PlateNumber> collection) {
        super.addAll(collection);
        mObjects.addAll(collection);
        // A plate flagged as default wins over idDefault, so idDefault no longer checks a row.
        for (PlateNumber plate : collection) {
            if (plate.isDefault()) {
                idDefault = null;
            }
        }
    }

    PlateNumber getSelectedPlate() {
        return mSelectedPlate;
    }

    int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public PlateNumber getItem(int position) {
        // When the adapter's own lookup throws, the same position is read from the unfiltered list
        // instead.
        try {
            return super.getItem(position);
        }catch (Exception e)
        {
            return mOriginalValues.get(position);
        }

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_plate_number, parent, false);
            viewHolder.rdbPlate = (RadioButton)convertView.findViewById(R.id.rdbPlate);
            viewHolder.tvCType = (TextView) convertView.findViewById(R.id.tvCType);
            viewHolder.tvPlt = (TextView) convertView.findViewById(R.id.tvPlt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PlateNumber number = getItem(position);
        assert number != null;
        // With a vhc id the row reads id-plate, so id 12 and plate 34A show as 12-34A. A plate
        // with no number blanks both texts, which clears values left in a recycled view.
        if (!TextUtils.isEmpty(number.getPlateNumber())){
            if (!TextUtils.isEmpty(number.getVhcId())) {
                viewHolder.tvPlt.setText(String.format("%s-%s", number.getVhcId(), number.getPlateNumber()));
            } else {
                viewHolder.tvPlt.setText(number.getPlateNumber());
            }
            viewHolder.tvCType.setText(number.getType().getName());
        } else {
            viewHolder.tvPlt.setText("");
            viewHolder.tvCType.setText("");
        }
        // Reset first, because a recycled view may still be checked from the row it showed before.
        viewHolder.rdbPlate.setChecked(false);
        // A plate flagged as default wins over a match on idDefault (addAll drops idDefault when a
        // plate is flagged). Only the idDefault match records the position.
        if (number.isDefault()){
            viewHolder.rdbPlate.setChecked(true);
            mSelectedPlate = number;
        }
        else if (!TextUtils.isEmpty(idDefault) && idDefault.equals(number.get_id())) {
            viewHolder.rdbPlate.setChecked(true);
            mSelectedPlate = number;
            mSelectedPosition = position;
        }

        viewHolder.rdbPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared on every plate in the full list, then set only on the tapped
                // position in the shown list. The copied lists hold the same plate objects, so
                // tapping row 2 of a filtered list flags that plate wherever it sits in the full
                // list.
                if(mOriginalValues != null){
                    for(int i=0;i<mOriginalValues.size();i++)
                    {
                        mOriginalValues.get(i).setDefault(false);
                    }
                }
                for(int i=0;i<mObjects.size();i++)
                {
                    if(i == position){
                        mObjects.get(position).setDefault(true);
                    }
                    else
                    {
                        mObjects.get(i).setDefault(false);
                    }
                }
                // Dropping idDefault and the recorded position hands the choice to the flag; the
                // redraw then sets mSelectedPlate in getView.
                idDefault = null;
                mSelectedPosition = -1;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @NonNull
    @Override
    public android.widget.Filter getFilter() {
        return new Filter();
    }

    private class ViewHolder {
        RadioButton rdbPlate;
        TextView tvCType;
        TextView tvPlt;
    }

    private class Filter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run captures the rows shown at that moment as the full list that
            // later runs search.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<PlateNumber>(mObjects);
                }
            }
            if (prefix == null || prefix.length() == 0) {
                ArrayList<PlateNumber> list;
                synchronized (mLock) {
                    list = new ArrayList<PlateNumber>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both sides are lowercased, so typing "ab" keeps a plate whose search text is
                // "XAB12".
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<PlateNumber> values;
                synchronized (mLock) {
                    values = new ArrayList<PlateNumber>(mOriginalValues);
                }
                ArrayList<PlateNumber> newValues = new ArrayList<PlateNumber>();

                for (PlateNumber value : values) {
                    String valueText = value.getPlateNumberForSearch().toLowerCase();

                    if (!TextUtils.isEmpty(valueText) && valueText.contains(prefixString)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PlateNumber> filtered = (ArrayList<PlateNumber>) results.values;
            mObjects = filtered;

            if (mObjects != null) {
                // clear empties only the adapter's own list; mObjects is rebuilt on the next line.
                clear();
                // addAll appends to mObjects, so start from an empty list to avoid duplicates
                mObjects = new ArrayList<>();
                addAll(filtered);
                notifyDataSetChanged();
            }
        }
    }
}
