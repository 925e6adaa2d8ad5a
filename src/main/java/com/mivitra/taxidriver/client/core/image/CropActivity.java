/*
 * Loads the picture at a reduced size, crops and scales it once in onCreate, and shows the result.
 * The Done listener then encodes that same bitmap. If loading or cropping fails, the activity
 * shows a toast and finishes cancelled before any button is wired up.
 */
package com.mivitra.taxidriver.client.core.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.library.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture of the intent's data to the centre part of ratio aspectX:aspectY, scaled to
 * outputX x outputY, and shows it. Done returns it as PNG bytes in the extra "data"; Cancel returns
 * nothing.
 */
public class CropActivity extends AppCompatActivity {

    private static final String TAG = "CropActivity";
    /**
     * Pictures are read at most about this size, enough for any avatar.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Set only in onCreate. It stays null when reading or cropping failed, and the Done handler
     * relies on it being non-null.
     */
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.utils_crop_title);

        Intent intent = getIntent();
        try {
            Bitmap picture = load(intent.getData());
            // A missing extra reads as 0, which crop treats as no ratio or no scaling.
            mCropped = crop(picture, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0),
                    intent.getIntExtra("outputX", 0), intent.getIntExtra("outputY", 0));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read " + intent.getData() + ": " + e);
        }
        // The bitmap is also null when the data cannot be decoded as an image, because
        // decodeStream then returns null.
        if (mCropped == null) {
            Messages.showToast(this, R.string.utils_crop_error, false);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivCrop)).setImageBitmap(mCropped);

        findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btnCropDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                mCropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                setResult(RESULT_OK, new Intent().putExtra("data", out.toByteArray()));
                finish();
            }
        });
    }

    /**
     * Reads the stream twice: once for the dimensions only, then again to decode the pixels at a
     * power-of-two sample size.
     */
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        // This doubles the sample size while halving again would still leave the longer side at
        // 1024 or more. For 4000x3000, 4000 / 2 = 2000 is at least 1024, so the size becomes 2.
        // Then 4000 / 4 = 1000 is below 1024, so it stops and the decode is about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The centre part of the picture with the given ratio (the whole picture when there is
     * none), scaled to the output size when one is given.
     */
    private static Bitmap crop(Bitmap picture, int aspectX, int aspectY, int outputX, int outputY) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // The products are computed as longs so the ratio comparison cannot overflow int. For
            // 2000x1500 at 1:1, 2000 is more than 1500, so the width becomes 1500.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        // The crop is centred, so in the 2000x1500 example it starts at x = 250, y = 0.
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);
        if (outputX > 0 && outputY > 0) {
            // Scaling goes straight to outputX x outputY, so the picture is stretched when that
            // ratio differs from aspectX:aspectY.
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }
}
