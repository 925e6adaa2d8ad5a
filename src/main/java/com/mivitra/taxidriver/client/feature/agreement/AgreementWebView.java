package com.mivitra.taxidriver.client.feature.agreement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mivitra.taxidriver.client.core.utils.AnimationUtils;
import com.mivitra.taxidriver.library.util.Log;

/**
 * WebView that slides the RelativeLayout stored in its tag in or out, following the vertical
 * scroll direction.
 */
public class AgreementWebView extends WebView {
    private boolean mClampedY = false;
    private float mScrollY;
    private GestureDetector gestureDetector;
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.e("WebViewCustomize", "onDown");
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("WebViewCustomize", "onScroll " + distanceX + " - " + distanceY);
            // Positive distanceY means the content moves toward its end. The layout appears only
            // after an over-scroll clamped at a nonzero scrollY, which is the bottom edge, since a
            // top clamp reports 0. The 1-pixel thresholds in both branches ignore jitter.
            if (mClampedY && distanceY >= 1 && mScrollY != 0 && !((RelativeLayout)getTag()).isShown()) {
                AnimationUtils.showFromBottom(AgreementWebView.this.getContext(), (RelativeLayout)getTag());
            }
            else if (distanceY <= -1 && ((RelativeLayout)getTag()).isShown()) {
                ((RelativeLayout)getTag()).setVisibility(View.GONE);
                AnimationUtils.hideFromBottom(AgreementWebView.this.getContext(), (RelativeLayout)getTag());
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("WebViewCustomize", "onFling " + velocityX + " - " + velocityY);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    public AgreementWebView(Context context) {
        super(context);
        init(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Keeps the latest clamp state and position so onScroll can tell the bottom has been
        // reached.
        mClampedY = clampedY;
        mScrollY = scrollY;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private void init(Context ctx) {
        gestureDetector = new GestureDetector(ctx, mGestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only observes touches. Its result is ignored so the WebView still scrolls
        // normally.
        gestureDetector.onTouchEvent( ev );
        return super.onTouchEvent(ev);
    }
}
