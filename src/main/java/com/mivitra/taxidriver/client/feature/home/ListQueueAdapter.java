/*
 * Backs the queue list with one row per QueueModel, each a radio button and the queue's name, and
 * checks only the row whose position equals mSelectedIndex. The caller moves the check with
 * setSelectedIndex, which redraws the visible rows so the old row loses its check.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.QueueModel;

import java.util.List;

/**
 * Single-choice rows of the queue dialog: a radio button and the queue's name. The first queue is
 * checked until setSelectedIndex moves the check.
 */
public class ListQueueAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Kept as the caller's own list reference, so getCount and getView read it directly and
     * changes to it show at the next redraw.
     */
    private final List<QueueModel> mQueues;
    private int mSelectedIndex = 0;

    public ListQueueAdapter(Context context, List<QueueModel> queues) {
        mContext = context;
        mQueues = queues;
    }

    /**
     * An index outside 0 to count - 1, such as -1, leaves no row checked.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQueues.size();
    }

    @Override
    public Object getItem(int position) {
        return mQueues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_queue, parent, false);
        }
        RadioButton rbQueue = (RadioButton) convertView.findViewById(R.id.rbQueue);
        TextView tvQueueName = (TextView) convertView.findViewById(R.id.tvQueueName);
        // Rows are recycled, so the check is set on every bind in both directions; a reused row
        // that was checked is cleared here.
        rbQueue.setChecked(position == mSelectedIndex);
        tvQueueName.setText(mQueues.get(position).getName());
        return convertView;
    }
}
