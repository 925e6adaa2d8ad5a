/*
 * Fills the drawer list from MenuItem rows added to this ArrayAdapter and binds each row's icon
 * and title. For the inbox row only, it reads the unread count from RVSSettingDB each time the row
 * is bound, so calling notifyDataSetChanged shows a new count.
 */
package com.mivitra.taxidriver.client.core.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.RVSSettingDB;

/**
 * The rows of the drawer menu. The inbox row (id 5) shows the count of unread messages.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    /**
     * Rows with any other id never show a count.
     */
    private static final int ID_INBOX = 5;

    public MenuAdapter(Context context) {
        super(context, R.layout.item_menu);
    }

    /**
     * The position of the row with this id, or -1.
     */
    public int getPositionById(int id) {
        // A linear scan that returns the first row with a matching id.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old count view, so the count is always set and its visibility
        // reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
        }
        MenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.ivMenuIcon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tvMenuTitle)).setText(item.getTitleRes());
        TextView count = (TextView) convertView.findViewById(R.id.tvMenuCount);
        // The database is read on every bind of the inbox row, not once for the adapter.
        int number = item.getId() == ID_INBOX ? RVSSettingDB.getInstance(getContext()).getInboxNumber() : 0;
        count.setText(String.valueOf(number));
        // GONE rather than INVISIBLE, so a zero count takes no room in the row.
        count.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
