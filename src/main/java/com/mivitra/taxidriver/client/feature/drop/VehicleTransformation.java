package com.mivitra.taxidriver.client.feature.drop;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales the fleet's car icon to marker size: its longer side becomes MARKER_SIZE_DP, the aspect
 * ratio is kept.
 */
public class VehicleTransformation implements Transformation {

    private static final int MARKER_SIZE_DP = 48;

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.round(MARKER_SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (longer == size || longer == 0) {
            return source;
        }
        int width = Math.max(1, Math.round(source.getWidth() * (float) size / longer));
        int height = Math.max(1, Math.round(source.getHeight() * (float) size / longer));
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "vehicle" + MARKER_SIZE_DP;
    }
}
