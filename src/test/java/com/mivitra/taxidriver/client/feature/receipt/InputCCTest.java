package com.mivitra.taxidriver.client.feature.receipt;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.PayHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

import IDTech.MSR.uniMag.uniMagReader;
import io.card.payment.DataEntryActivity;

import static com.mivitra.taxidriver.host.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying by a card typed in (per gateway) or swiped on the reader. */
@RunWith(RobolectricTestRunner.class)
public class InputCCTest {
    private PayHost pay;

    @Before
    public void setUp() {
        pay = new PayHost();
    }

    @After
    public void tearDown() {
        // The reader stub is reached statically, so it is detached here or a reader attached in
        // one test would stay attached for the next.
        uniMagReader.detach();
        AppHost.idle();
        pay.stop();
    }

    /**
     * The phone must already be signed in, as each caller does first; the receipt's input button
     * leads to the card form.
     */
    private Activity cardEntry(String phone) {
        Activity receipt = pay.dropOff(phone);
        pay.host.tap(receipt.findViewById(R.id.btnInput));
        return pay.await(InputCCActivity.class);
    }

    /**
     * Holder and CVV are fixed, so callers vary only number and expiry; expiry is typed month then
     * year, as 1230 reaches the server as 12/30.
     */
    private void type(Activity screen, String number, String expiry) {
        ((EditText) screen.findViewById(R.id.edtCardHolder)).setText("Tom Baker");
        ((EditText) screen.findViewById(R.id.edtCardNumber)).setText(number);
        ((EditText) screen.findViewById(R.id.edtExpDate)).setText(expiry);
        ((EditText) screen.findViewById(R.id.edtCVV)).setText("123");
        shadowOf(screen).clickMenuItem(R.id.actionDone);
    }

    /**
     * Expected values come from the ticket the server stored: the payment type code (2 for a typed
     * or scanned card, 4 for a swipe in these tests) and the total rounded as USD.
     */
    private void assertPaidAsServerSays(int paymentType) {
        Activity done = pay.await(PaymentCompletedActivity.class);
        Map<String, Object> ticket = pay.servers.booking(pay.bookId).ticket;
        assertEquals(paymentType, ticket.get("paymentType"));
        assertEquals(NumberUtils.roundNumber("USD", (Double) ticket.get("total")), text(done, R.id.tvTotal));
        assertEquals(done.getString(R.string.you_get_paid_by_personal_card), text(done, R.id.tvPaymentMethod));
    }

    /**
     * Demo Taxi's gateway "mercury": the app checks nothing, the server refuses the expired card;
     * the next card's bank asks for 3-D Secure, whose page answers through the card dialog.
     */
    @Test
    public void cardTheServerRefusesShowsItsMessageThenA3DSecureCardPays() throws Exception {
        pay.signIn(PayHost.ANN);
        Activity screen = cardEntry(PayHost.ANN);
        type(screen, "4242424242424242", "0120");
        // The server's own reason follows the app's message for code 448 in parentheses; the
        // booking stays droppedOff, so a second card can still pay.
        String refused = screen.getString(R.string.card_error_448) + " (The card expired in 01/2020.)";
        assertTrue(pay.host.waitFor(() -> AppHost.dialogMessage().equals(refused), 5000));
        assertEquals("droppedOff", pay.servers.booking(pay.bookId).status);

        pay.host.confirm();
        type(screen, "4000000000003220", "1230");
        pay.host.waitFor(() -> bankPage() != null, 5000);
        WebView page = bankPage();
        String html;
        // The bank page is read by fetching the URL the web view last loaded; the \\A delimiter
        // makes next() return the whole stream as one token.
        try (Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        // (?s) lets .* span line breaks, so the greedy match drops everything up to the last url=
        // and from the following quote on, leaving the return address.
        String back = html.replaceFirst("(?s).*url=([^\"]+)\".*", "$1");
        // Reporting that address as a started page is how the card dialog takes the 3-D Secure
        // answer; it must then reach the server as data3ds.
        shadowOf(page).getWebViewClient().onPageStarted(page, back, null);
        assertPaidAsServerSays(2);
        Map<?, ?> sent = (Map<?, ?>) pay.servers.awaitRequest("complete", 3, 1000).payload;
        assertEquals(back, sent.get("data3ds"));
        assertEquals("12/30", sent.get("expiredDate"));
    }

    /**
     * Returns the card web view of the first recorded dialog still showing, or null while none is,
     * which the waitFor above polls for.
     */
    private static WebView bankPage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.wvCardDialog) != null) {
                return dialog.findViewById(R.id.wvCardDialog);
            }
        }
        return null;
    }

    /** Secure Cabs' gateway Stripe: the app checks the card and sends a token, with the zip. */
    @Test
    public void stripeCardIsCheckedThenPaidWithAToken() throws Exception {
        pay.signIn(PayHost.DEE);
        Activity screen = cardEntry(PayHost.DEE);
        // This fleet's form shows a postal code field, filled before type() presses Done so the
        // zip goes with the token.
        assertTrue(screen.findViewById(R.id.edtPostalCode).isShown());
        ((EditText) screen.findViewById(R.id.edtPostalCode)).setText("20002");
        type(screen, "4242424242424242", "0120");
        // Here the app rejects the 0120 expiry itself with a toast, so one complete request is
        // recorded in all, as the last assert checks.
        assertEquals(screen.getString(R.string.error_exp_date_invalid_format), PayHost.toast());

        type(screen, "4242424242424242", "1230");
        assertPaidAsServerSays(2);
        Map<?, ?> sent = (Map<?, ?>) pay.servers.requests("complete").get(0).payload;
        assertTrue(new JSONObject((String) sent.get("token")).getString("id").startsWith("tok_"));
        assertFalse(sent.containsKey("cardNumber"));
        assertEquals(1, pay.servers.requests("complete").size());
    }

    /** A Braintree fleet takes cards on the UniMag reader; an unreadable swipe is asked again. */
    @Test
    public void swipedCardIsPaid() {
        Activity screen = braintreeCardEntry();
        // Advancing 600 ms passes the half second after which the screen starts listening to the
        // reader; only then is the stub attached.
        pay.host.advance(600);
        uniMagReader.attach();
        pay.host.advance(100);
        assertEquals(screen.getString(R.string.ready_for_card), text(screen, R.id.tvStatus));

        // Bytes the reader cannot turn into a card give the swipe_card_failed dialog; confirming
        // it lets the next swipe be read.
        uniMagReader.swipe("%E?".getBytes(StandardCharsets.US_ASCII));
        pay.host.advance(100);
        assertEquals(screen.getString(R.string.swipe_card_failed), AppHost.dialogMessage());
        pay.host.confirm();
        uniMagReader.swipe(";4242424242424242=30121010000000000000?".getBytes(StandardCharsets.US_ASCII));
        assertPaidAsServerSays(4);
    }

    /** Left at once, before its reader listens, a Braintree fleet's card screen closes without a crash. */
    @Test
    public void cardScreenLeftWithinHalfASecondClosesCleanly() {
        Activity screen = braintreeCardEntry();
        // Back is pressed before the reader's delayed start; advancing 600 ms after the screen
        // closed runs that start, and the receipt must still be shown.
        screen.onBackPressed();
        pay.host.closeFinished();
        pay.host.advance(600);
        assertTrue(pay.host.current().findViewById(R.id.tvTotalReceipt).isShown());
    }

    /** Scan card opens card.io, which with no camera takes the number typed on its own screen. */
    @Test
    public void scannedCardNumberFillsTheFormAndIsPaid() {
        pay.signIn(PayHost.ANN);
        Activity screen = cardEntry(PayHost.ANN);
        EditText number = screen.findViewById(R.id.edtCardNumber);
        number.setText("4242424242424242");
        scan(screen, null, "Cancel");
        assertEquals("4242424242424242", number.getText().toString());

        scan(screen, "5555555555554444", "Done");
        assertEquals("5555555555554444", number.getText().toString());
        ((EditText) screen.findViewById(R.id.edtCardHolder)).setText("Tom Baker");
        ((EditText) screen.findViewById(R.id.edtExpDate)).setText("1230");
        ((EditText) screen.findViewById(R.id.edtCVV)).setText("123");
        shadowOf(screen).clickMenuItem(R.id.actionDone);
        assertPaidAsServerSays(2);
        Map<?, ?> sent = (Map<?, ?>) pay.servers.requests("complete").get(0).payload;
        assertEquals("5555555555554444", sent.get("cardNumber"));
    }

    /**
     * With no camera card.io shows its data entry screen; the number is typed when given, then the
     * first view whose text contains button, ignoring case, is tapped, and an empty match list
     * throws.
     */
    private void scan(Activity screen, String typed, String button) {
        pay.host.tap(screen.findViewById(R.id.btnScanCard));
        Activity cardIo = pay.await(DataEntryActivity.class);
        if (typed != null) {
            // card.io's number field (its own id), the only field when nothing else is required
            ((EditText) cardIo.findViewById(100)).setText(typed);
        }
        ArrayList<View> found = new ArrayList<>();
        cardIo.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        pay.host.tap(found.get(0));
        pay.host.closeFinished();
        assertEquals(screen, pay.host.current());
    }

    /** The card screen of Ann's fleet once it takes cards through Braintree, the reader allowed. */
    private Activity braintreeCardEntry() {
        pay.signIn(PayHost.ANN);
        // The gateway change is made on the servers before the screen opens, and RECORD_AUDIO is
        // granted so the reader may be used.
        pay.servers.changePayment("demo", "credit", "gateway", "Braintree");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return cardEntry(PayHost.ANN);
    }
}
