package com.mivitra.taxidriver.library.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * A small popup that drops down from an anchor view, like an overflow menu. A touch outside it
 * closes it.
 */
public class PopupWindow extends android.widget.PopupWindow {
    private final View mAnchor;

    public PopupWindow(View anchor) {
        super(anchor.getContext());
        mAnchor = anchor;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for outside touches to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the content right below the anchor.
     */
    public void showLikePopDownMenu() {
        showAsDropDown(mAnchor);
    }
}
