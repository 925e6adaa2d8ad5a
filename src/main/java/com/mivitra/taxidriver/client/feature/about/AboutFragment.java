/*
 * Shows the About screen: the app version label, a support email line tinted with the link color,
 * the rules text, and a terms-and-privacy sentence. The two clickable parts of that sentence open
 * TermOfUseActivity with fromAction 1 for terms or 2 for privacy. Tapping the support line opens
 * an email chooser whose recipient is sliced out of the support string resource.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.utils.JustifiedTextView;

public class AboutFragment extends DriverFragment {
    @InjectView(R.id.app_version)
    TextView mAppVersion;
    @InjectView(R.id.tvIfYou)
    TextView tvIfYou;
    @InjectView(R.id.tvEmailSupport)
    TextView tvEmailSupport;
    @InjectView(R.id.txtTermsOfUsea)
    TextView txtTermsOfUse;
    @InjectView(R.id.firstText)
    JustifiedTextView textView;
    @InjectView(R.id.txtWebsite)
    TextView txtWebsite;
    /**
     * Set in onViewCreated and passed as text into the support-email HTML format string.
     */
    int linkColor;


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setTitle(R.string.about);
        String appVersion = getString(R.string.app_version);
        // A fixed version suffix is appended to the localized label. The same 4.6.0 is sent as rv
        // by ServiceUtils.getJSONAuthorise.
        appVersion = appVersion + " 4.6.0 (R20530)";
        mAppVersion.setText(appVersion);

        linkColor = getColor(R.color.link_color);
        // The color is passed as its decimal int value, which can be negative for opaque colors.
        // For example, 0xFF0000FF gives "-16776961".
        tvEmailSupport.setText(Html.fromHtml(getString(R.string.email_support_santa, String.valueOf(linkColor))));
        textView.setText(getString(R.string.app_textRule));
        // The two literals differ, so this condition is always true and the website text always
        // gets tappable links.
        if (!"unicabdriver".equalsIgnoreCase("taxigroupdriver")) {
            txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        }
        customTextView(txtTermsOfUse);
    }

    /**
     * Builds rule1 + terms + and_text + privacy + rule2, computing each span from lengths after
     * the appends. If rule1 has 10 characters, terms 5, and_text 3 and privacy 7, then terms is
     * clickable over 10–15, the white span covers 15–18, and privacy is clickable over 18–25.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getString(R.string.app_textRule1));
        spanTxt.append(getString(R.string.term_under));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTermClick();
            }
        }, spanTxt.length() - getString(R.string.term_under).length(), spanTxt.length(), 0);

        spanTxt.append(getString(R.string.and_text));
        // Starts right after the terms text and ends at the current end, so when it is set it
        // covers only and_text.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE),
                getString(R.string.term_under).length() + getString(R.string.app_textRule1).length(),
                spanTxt.length(), 0);


        spanTxt.append(getString(R.string.privacy));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyClick();
            }
        }, spanTxt.length() - getString(R.string.privacy).length(), spanTxt.length(), 0);

        spanTxt.append(getString(R.string.app_textRule2));

        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.about_activity;
    }

    /**
     * Opens the viewer only when the terms link resource is non-empty. fromAction 1 tells
     * TermOfUseActivity to load the terms.
     */
    protected void onTermClick() {
        if(!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    /**
     * fromAction 2 sends the viewer down its non-terms branch, which loads the privacy link.
     */
    protected void onPrivacyClick() {
        if(!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvEmailSupport)
    protected void onEmailSupportClick() {
        // Reads the resource without format arguments and uses characters 21 through length−15 as
        // the recipient. A string shorter than 36 characters makes substring throw.
        String emailString = getString(R.string.email_support_santa);
        String emailSub = emailString.substring(21, emailString.length() - 15);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailSub});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        // The message/rfc822 type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }
}
