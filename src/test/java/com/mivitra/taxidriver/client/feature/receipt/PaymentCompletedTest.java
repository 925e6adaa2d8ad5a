package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.menu.MenuItem;
import com.mivitra.taxidriver.host.PayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.server.Model;

import static com.mivitra.taxidriver.host.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After the payment: the completed screen, then the driver's receipts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCompletedTest {
    private PayHost pay;
    /**
     * The activity signIn returns; its drawer still opens the receipts after the completed screen
     * has been shown.
     */
    private Activity main;

    @Before
    public void setUp() {
        pay = new PayHost();
        main = pay.signIn(PayHost.ANN);
    }

    @After
    public void tearDown() {
        pay.stop();
    }

    private Activity paidByCash() {
        return pay.payCash(pay.dropOff(PayHost.ANN));
    }

    @Test
    public void completedTripIsMailedSignedAndRated() throws Exception {
        // Set on the servers before the trip, so the completed screen offers the traveller
        // signature.
        pay.servers.changeConfig("demo", "travellerSignature", true);
        Activity done = paidByCash();
        // The mail goes out with no tap, once the payment completes.
        Map<?, ?> mail = (Map<?, ?>) pay.servers.awaitRequest("sendMailApp", 1, 5000).payload;
        assertEquals("tom.baker@example.com", mail.get("email"));
        assertEquals(pay.bookId, mail.get("bookId"));

        pay.host.tap(done.findViewById(R.id.btnTravelerSignature));
        Activity sign = pay.await(SignatureActivity.class);
        // A down, move and up from (20,20) to (150,80) on the pad, the first child of llSignature,
        // draw one stroke for Save to store.
        View pad = ((ViewGroup) sign.findViewById(R.id.llSignature)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150, 80, 0));
        pay.host.tap(sign.findViewById(R.id.btnSave));
        assertTrue(pay.host.waitFor(sign::isFinishing, 10000));
        // The stored signature is base64 of a PNG, whose bytes 1 to 3 spell PNG after a non-ASCII
        // first byte.
        byte[] png = Base64.getDecoder().decode(pay.servers.booking(pay.bookId).signature);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // a dislike needs a comment
        pay.host.tap(done.findViewById(R.id.rbDislike));
        pay.host.tap(done.findViewById(R.id.btnDone));
        // This first Done is only refused with a toast; the count check at the end proves just the
        // second Done reached the server.
        assertEquals(done.getString(R.string.error_input_feed_back), PayHost.toast());
        ((EditText) done.findViewById(R.id.edtComment)).setText("Late at the curb");
        pay.host.tap(done.findViewById(R.id.btnDone));
        Map<?, ?> rating = (Map<?, ?>) pay.servers.awaitRequest("rating", 1, 5000).payload;
        assertEquals(false, rating.get("like"));
        assertEquals("Late at the curb", rating.get("comment"));
        assertEquals("psg-tom", rating.get("passengerId"));
        assertEquals(1, pay.servers.requests("rating").size());
    }

    @Test
    public void paidTripIsInTheReceiptsWithItsDetail() {
        paidByCash();
        Map<String, Object> ticket = pay.servers.booking(pay.bookId).ticket;
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Clicks the drawer entry with MenuItem id 4, the same one openReport in ReportTest
            // uses; pump then runs the switch it starts.
            if (((MenuItem) drawer.getAdapter().getItem(i)).getId() == 4) {
                drawer.performItemClick(null, i, i);
            }
        }
        pay.host.pump();
        pay.host.tap(main.findViewById(R.id.tvReceipt));
        Activity receipts = pay.await(ReceiptActivity.class);
        ListView list = receipts.findViewById(R.id.lvReceipt);
        // The list fills after the server answers; row 0 is then built straight from the adapter.
        pay.host.waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(pay.bookId, ((android.widget.TextView) row.findViewById(R.id.tvBookIdReceipt)).getText().toString());
        assertEquals("Cash", ((android.widget.TextView) row.findViewById(R.id.tvStatusReceipt)).getText().toString());

        list.performItemClick(row, 0, 0);
        Activity detail = pay.await(ReceiptDetailActivity.class);
        String total = text(detail, R.id.tvTotalCloseReceipt);
        // The detail shows amounts as $ with two decimals, so the ticket's doubles are formatted
        // the same way.
        assertEquals(String.format("$%.2f", (Double) ticket.get("total")), total);
        assertEquals(String.format("$%.2f", (Double) ticket.get("tip")), text(detail, R.id.tvTipReceipt));
        assertTrue(detail.findViewById(R.id.tvTipReceipt).isShown());
        assertEquals("Cash", text(detail, R.id.tvStatus));

        shadowOf(detail).clickMenuItem(R.id.action_email_receipt);
        // The email action opens an alert dialog for the address, confirmed through the host.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText("tom@example.com");
        pay.host.confirm();
        String sent = detail.getString(R.string.send_receipt_ok, "tom@example.com");
        assertTrue(pay.host.waitFor(() -> sent.equals(PayHost.toast()), 5000));
        List<Model.LogEntry> mails = pay.servers.requests("sendMailApp");
        // The last sendMailApp request, after the automatic one at payment, carries manual true.
        assertEquals(true, ((Map<?, ?>) mails.get(mails.size() - 1).payload).get("manual"));
    }
}
