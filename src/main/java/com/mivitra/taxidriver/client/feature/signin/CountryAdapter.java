/*
 * Shows Country items in item_country rows. Each row's three views are cached in a ViewHolder set
 * as the row's tag, so a recycled row skips findViewById.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Country;

/**
 * Rows of the country picker: flag, name and calling code ("+1").
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    public CountryAdapter(Context context) {
        // Layout resource 0 because getView inflates item_country itself; the adapter starts with
        // no items.
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false);
            holder = new ViewHolder();
            holder.ivFlag = (ImageView) convertView.findViewById(R.id.ivCountryFlag);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvCountryName);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tvCountryCodeItem);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a holder, since only this method creates rows and it
            // tags each one.
            holder = (ViewHolder) convertView.getTag();
        }
        Country country = getItem(position);
        // A null item leaves a recycled row showing its previous country.
        if (country != null) {
            holder.ivFlag.setImageResource(country.getResId(getContext().getResources()));
            holder.tvName.setText(country.getName());
            holder.tvCode.setText(country.getCountryCodeStr());
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivFlag;
        TextView tvName;
        TextView tvCode;
    }
}
