/*
 * Shows either the terms of use or the privacy page in a WebView, chosen by the fromAction extra
 * that AboutFragment sets. A progress indicator is shown before loading and closed by the WebView
 * client when a page finishes. The menu and back actions both close the screen with a slide
 * animation.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.utils.Messages;

public class TermOfUseActivity extends DriverActivity {

    @InjectView(R.id.wvTermOfUse)
    WebView wvTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is set before any load, so onPageFinished runs for the first page and closes
        // the progress shown just below.
        wvTerm.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Messages.closeMessage();
            }
        });
        Messages.showProgress(TermOfUseActivity.this);
        wvTerm.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        // With no intent, nothing is loaded, so the progress indicator is never closed by
        // onPageFinished.
        if (intent != null) {
            if (intent.getIntExtra("fromAction", 0) == 1) {
                // The two literals differ, so the embedded document viewer URL is never used and
                // the terms link loads directly.
                if ("unicabdriver".equalsIgnoreCase("choferdriver")) {
                    wvTerm.loadUrl("http://docs.google.com/gview?embedded=true&url=" + getString(R.string.link_term));
                } else {
                    wvTerm.loadUrl(getString(R.string.link_term));
                }
            } else {
                setTitle(getString(R.string.privacy));
                wvTerm.loadUrl(getString(R.string.link_privacy));
            }
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.term_of_use_activity;
    }


    /**
     * Every menu item, not only home, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
        return true;
    }

    /**
     * super is not called, so finishing and the slide animation fully replace the default back
     * behavior.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
