/*
 * Compound LinearLayout that inflates the track-log layout into itself and forwards a tap on its
 * button to a Listener set by its owner. All three constructors run init, so the view is wired
 * whether it is built in code or from XML.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;

public class TrackLogView extends LinearLayout {

    public TrackLogView(Context context) {
        super(context);
        init(context);
    }

    public TrackLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must be set before the button is tapped, because onTrackLogClick calls it directly.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        inflate(context, R.layout.track_log_view, this);
        // Binding happens after inflation so that btnTrackLog exists; the view is both the target
        // and the source of the lookup.
        ButterKnife.inject(this, this);
    }

    @OnClick(R.id.btnTrackLog)
    void onTrackLogClick(){
        listener.onTrackLog();
    }

    public static interface Listener {

        void onTrackLog();
    }
}
