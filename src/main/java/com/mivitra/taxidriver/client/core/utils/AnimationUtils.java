package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

/**
 * Small view animations.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    /**
     * Shows a view sliding in from the bottom edge.
     */
    public static void showFromBottom(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slide(0f, 1f));
    }

    /**
     * Hides a view sliding out over the bottom edge.
     */
    public static void hideFromBottom(Context context, View view) {
        view.startAnimation(slide(1f, 0f));
        view.setVisibility(View.GONE);
    }

    private static Animation slide(float fromVisible, float toVisible) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f - fromVisible, Animation.RELATIVE_TO_SELF, 1f - toVisible);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * Folds the table away when it is expanded, else unfolds it. The header and its arrow stay;
     * the caller sets the arrow.
     */
    public static void scrollView(TableLayout table, LinearLayout header, ImageView arrow, boolean isExpanded) {
        Animation animation = isExpanded ? new AlphaAnimation(1f, 0f) : new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        table.startAnimation(animation);
        table.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
    }
}
