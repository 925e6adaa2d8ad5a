/*
 * Paints one section header over the top of the list. setAdapter takes the header view from a
 * SelectionAdapter, and each dispatchDraw measures, lays out and paints that view after the rows.
 * The header is never added as a child, so the ListView neither lays it out nor passes touches to
 * it.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section header of the first visible row pinned at its top. The
 * header is the SelectionAdapter's transparent section view, whose text the adapter sets in
 * makeSectionInvisibleIfFirstInList.
 */
public class SectionListView extends ListView {

    /**
     * Null when the adapter is not a SelectionAdapter or has no header view; then nothing is
     * pinned.
     */
    private View mPinnedHeader;

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Setting another adapter replaces or clears the header, so a header from an earlier
        // adapter is not drawn.
        mPinnedHeader = adapter instanceof SelectionAdapter
                ? ((SelectionAdapter) adapter).getTransparentSectionView() : null;
        if (mPinnedHeader != null) {
            // The header has no parent to give it layout params, so they are set here.
            mPinnedHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the rows puts the header on top of them.
        super.dispatchDraw(canvas);
        if (mPinnedHeader == null || getAdapter() == null || getAdapter().isEmpty()) {
            return;
        }
        // E.g. a 400 px list with 16 px padding on each side gives a 368 px header.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The width is exact and the height is unspecified, so the header takes its own wrapped
        // height.
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());
        // The save and restore keep the padding offset from reaching later drawing on this canvas.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }
}
