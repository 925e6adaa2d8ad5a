/*
 * Screen where a signature is drawn for a booking and sent to the server. onCreate puts a
 * SignatureView inside the injected container and, if the app cache holds a file named after the
 * booking ID, decodes it into the view so an earlier drawing reappears. Saving renders the view to
 * PNG, writes those bytes back to the same cache file, sends them Base64-encoded as an
 * addSignature socket request, and shows a progress dialog. The reply closes the dialog and
 * finishes the screen on return code 200; any other code shows a connection error toast.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.control.SignatureView;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureActivity extends DriverActivity {

    @InjectView(R.id.llSignature)
    LinearLayout llSignature;

    @Inject
    ActionBar mActionBar;

    public SignatureView viewSignature;
    private String bookID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActionBar and llSignature are used right after super.onCreate, so both must already be
        // injected by the time it returns.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        viewSignature = new SignatureView(this);
        llSignature.addView(viewSignature, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        bookID = getIntent().getStringExtra("bookID");

        try {
            // When no cached drawing exists yet, opening the file throws FileNotFoundException, an
            // IOException. The catch below only logs it, and the view starts blank.
            byte[] imageBytes = readBytesFromFile(bookID);
            if(imageBytes!=null){
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                viewSignature.setBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.signature_activity;
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        // Also called after a successful save to close the screen.
        finish();
    }

    @OnClick(R.id.btnClear)
    void onClearClick() {
        viewSignature.clear();
    }

    @OnClick(R.id.btnSave)
    void onSaveClick() {
        /**
         * add signature
         */
        JSONObject params = ServiceUtils.getJSONAddSignature(getSignature(), bookID);
        // getSignature overwrites the cached file before the request goes out, so the drawing is
        // kept locally whatever the server answers. The reply comes back through onSocketResponse
        // under the name addSignature.
        callSocket(new RequestEvent(params, "addSignature", this));
        Messages.showProgress(this);
    }

    @Override
    public void onSocketResponse(String method, Object response) {
        // The progress dialog is closed for every reply, whatever its method.
        Messages.closeMessage();
        switch (method) {
            case "addSignature":
                try {
                    JSONObject jsonResponseAddSignature = (JSONObject) response;
                    int code = jsonResponseAddSignature.getInt("returnCode");
                    // Only 200 counts as success. For example, returnCode 500 leaves the screen
                    // open with an error toast, so the user can press save again.
                    switch (code) {
                        case 200:
                            onCancelClick();
                            break;
                        default:
                            Messages.showToast(this, R.string.error_connection, true);
                            break;
                    }
                } catch (JSONException e) {
                    // A reply without returnCode is only logged; the dialog is already closed and
                    // the screen stays open.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the view into an offscreen ARGB_8888 bitmap of its own size, compresses it to PNG,
     * caches the bytes and returns them as Base64 text. The view must already be laid out, because
     * a zero width or height makes createBitmap throw. PNG is lossless, so the quality value 100
     * does not change the output.
     */
    public String getSignature(){
        Bitmap bitmap = Bitmap.createBitmap(viewSignature.getWidth(),
                viewSignature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Lays the view out again at its current bounds so the draw into the offscreen canvas uses
        // those bounds.
        viewSignature.layout(viewSignature.getLeft(), viewSignature.getTop(), viewSignature.getRight(), viewSignature.getBottom());
        viewSignature.draw(c);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        writeFile(byteArray);
        return Base64.encodeBytes(byteArray);
    }

    private void writeFile(byte[] content) {
        // Uses the same cache path that readBytesFromFile reads, so opening the screen again for
        // the same booking reloads this drawing.
        File file = new File(getCacheDir(), bookID);
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
            fop.write(content);
            fop.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into an array of exactly its length, looping because one read may
     * return fewer bytes than requested.
     */
    public  byte[] readBytesFromFile(String bookID) throws IOException {

        File file = new File(getCacheDir(), bookID);
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Array sizes are ints, so a file longer than Integer.MAX_VALUE bytes is refused before
        // any allocation.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("Could not completely read file " + file.getName() + " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ")");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read returns -1 at end of stream, which ends the loop. For example, a 10-byte file read
        // as 6 and then 4 bytes stops with offset 10.
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // If the stream ended early, offset is short of the length and the call fails instead of
        // returning a partly filled array.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
}
