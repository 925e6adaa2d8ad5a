package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mivitra.taxidriver.R;

/**
 * Content of the pick-up screen's popup menu: no-show and cancel. A no-show only makes sense once
 * the trip to the passenger has started, so it is hidden before that.
 */
public class QuickActionView extends LinearLayout {

    private Listener listener;

    public QuickActionView(Context context, boolean isStartTrip) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.quick_action_view, this);
        View btnNoShow = findViewById(R.id.btnNoShow);
        btnNoShow.setVisibility(isStartTrip ? VISIBLE : GONE);
        btnNoShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoShow();
                }
            }
        });
        findViewById(R.id.btnCancelTrip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onNoShow();

        void onCancel();
    }
}
