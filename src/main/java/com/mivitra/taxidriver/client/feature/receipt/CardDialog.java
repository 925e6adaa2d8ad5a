/*
 * Shows a web page inside an alert dialog and reports back when the page moves to the payments
 * address. The constructor builds the view and starts loading the URL at once. Callers then call
 * show(), which keeps the created dialog, lets its window take keyboard focus and shows a progress
 * message. The WebView client closes that progress message when a page finishes loading. When a
 * page on the payments address starts loading, it hands that URL to the listener and cancels the
 * dialog.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.Messages;

/**
 * Get card info dialog
 */
class CardDialog extends AlertDialog.Builder {

    /**
     * Receives the full URL of the first payments-address page that starts loading, passed as an
     * Object.
     */
    interface Listener {

        /**
         * On return card response
         *
         * @param object card response
         */
        void onCardResponse(Object object);
    }

    /**
     * True only until the first page finishes, so the progress message closes even if that first
     * page is already on the payments address.
     */
    private boolean mIsFirstPage;
    /**
     * Stays null until show() runs, so a redirect that starts before then reaches the listener but
     * cancels nothing.
     */
    private AlertDialog dialog;
    private Activity activity;

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    CardDialog(@NonNull final Activity context, final String url, final Listener listener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.card_dialog, null, false);
        setView(view);
        activity = context;
        WebView wvCardDialog = (WebView) view.findViewById(R.id.wvCardDialog);
        wvCardDialog.getSettings().setJavaScriptEnabled(true);

        wvCardDialog.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Redirect pages on the payments address keep the progress message open, because
                // onPageStarted has already closed the dialog for them.
                if (mIsFirstPage || !url.contains("https://payments.example")) {
                    Messages.closeMessage();
                    mIsFirstPage = false;
                }
            }
            @Override
            public void onPageStarted(WebView view, String newUrl, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each matching page start calls the listener again, so a chain of two
                // payments-address redirects reports twice.
                if (newUrl.contains("https://payments.example")) {
                    listener.onCardResponse(newUrl);

                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
        // Set before loadUrl so the first onPageFinished is seen as the first page.
        mIsFirstPage = true;
        wvCardDialog.loadUrl(url);
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();

        if (dialog.getWindow() != null) {
            // Clearing both flags lets the dialog window take focus, so the soft keyboard can open
            // for input fields in the web page.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // The progress message shown here is closed by onPageFinished.
        if (activity != null) Messages.showProgress(activity);

        return dialog;
    }

}
