/*
 * Hands one e-mail, to a single recipient and with the stored subject and a body, to a mail app
 * chosen by the user through a mailto SENDTO intent.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An e-mail with a subject, handed to the device's mail app.
 */
public class Mail {

    private final String subject;

    public Mail(String subject) {
        this.subject = subject;
    }

    public void sendEmail(String body, String to, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, subject);
        // This flag lets a context that is not an activity, such as the application context, start
        // the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
