/*
 * Replaces TextView's text drawing with a pass over the lines of its existing Layout. Line breaks
 * and baselines come from TextView, so only the horizontal placement of words changes. Each
 * widened line is split on single spaces, and one equal gap is computed so that the last word ends
 * at the right edge of the text area.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines fill its width: the spaces of every line except the last of a paragraph
 * are widened.
 */
public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        super(context);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there are no lines to place, so the normal drawing is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // TextView's own drawing is skipped, so the paint gets the current color and state here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        canvas.save();
        // After this shift, x 0 and the layout baselines are relative to the text area inside the
        // padding.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = layout.getLineBaseline(i);
            // A line that ends in a newline closes its paragraph and keeps its natural spacing.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String trimmed = line.replaceAll("\\s+$", "");
            String[] words = trimmed.split(" ");
            // A line with one word has no gap to widen and is drawn left aligned.
            if (lastOfParagraph || words.length < 2) {
                canvas.drawText(trimmed, 0, y, paint);
                continue;
            }
            float wordsWidth = 0;
            for (String word : words) {
                wordsWidth += paint.measureText(word);
            }
            // E.g. width 300 and words of 60, 80 and 70 give a gap of (300 - 210) / 2 = 45, so the
            // words start at 0, 105 and 230, and the last one ends at 300.
            float gap = (width - wordsWidth) / (words.length - 1);
            float x = 0;
            for (String word : words) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
        }
        canvas.restore();
    }
}
