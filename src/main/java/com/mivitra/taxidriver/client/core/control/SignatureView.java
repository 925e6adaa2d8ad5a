/*
 * Draws every finger stroke since the last clear into one Path, over an optional background
 * bitmap. Touch events extend the path and call invalidate, and onDraw paints the bitmap first and
 * then the path. Only the Context constructor exists, so the view is created in code.
 */
package com.mivitra.taxidriver.client.core.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white pad the customer signs on with a finger. An earlier signature can be shown under the
 * new strokes with setBitmap; clear wipes both.
 */
public class SignatureView extends View {

    private static final float STROKE_WIDTH = 5f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap mBitmap;

    public SignatureView(Context context) {
        super(context);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is given in dp and scaled to pixels, so on a density-2 screen the stroke is 10
        // px wide.
        mPaint.setStrokeWidth(STROKE_WIDTH * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void clear() {
        mBitmap = null;
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // The bitmap is stretched to fill the whole view, whatever its own aspect ratio.
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This stops a scrolling parent from taking over the gesture partway through a
                // stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.moveTo(x, y);
                // a tap leaves a dot
                mPath.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event batches the points seen since the previous event. Following each of
                // them keeps fast strokes smooth instead of jagged.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Other actions, such as cancel or a second pointer, are not consumed and do not
                // redraw.
                return false;
        }
        invalidate();
        return true;
    }
}
