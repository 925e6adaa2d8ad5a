package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.PayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.mivitra.taxidriver.host.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The receipt after drop-off: its amounts, the pay buttons and the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class PendingReceiptTest {
    private PayHost pay;

    @Before
    public void setUp() {
        pay = new PayHost();
    }

    @After
    public void tearDown() {
        pay.stop();
    }

    @Test
    public void cashPaymentEndsOnPaymentCompletedWithTheServersTotal() {
        pay.signIn(PayHost.ANN);
        Activity receipt = pay.dropOff(PayHost.ANN);
        // Read before paying so the completed screen can be compared with the receipt as well as
        // with the server.
        String total = text(receipt, R.id.tvTotalReceipt);

        Activity done = pay.payCash(receipt);
        Map<String, Object> ticket = pay.servers.booking(pay.bookId).ticket;
        assertEquals("Cash", ticket.get("paidBy"));
        assertEquals(NumberUtils.roundNumber("USD", (Double) ticket.get("total")), text(done, R.id.tvTotal));
        assertEquals(total, text(done, R.id.tvTotal));
        assertEquals(done.getString(R.string.you_get_paid_by_cash), text(done, R.id.tvPaymentMethod));
    }

    /**
     * Demo fleet: tip 15 %, tech fee $0.50; tips of 3.675 and 3.435 end in a half cent. Its rush
     * hours are cleared, so the sums hold at any time of day.
     */
    @Test
    public void halfCentTipsAreShownAndSentRoundedUpAndTheTotalIsTheSumOfTheRows() {
        // Clearing rush hours keeps any surcharge out of the sums below.
        pay.servers.fleet("demo").fare.rushHours.clear();
        pay.signIn(PayHost.ANN);
        Activity receipt = pay.dropOff(PayHost.ANN);
        ((EditText) receipt.findViewById(R.id.editBasicFare)).setText("2450");
        // 2450 cents is $24.50; 15 % of it is 3.675, shown as $3.68, and 24.50 + 3.68 + 0.50 tech
        // fee gives $28.68.
        assertEquals("$3.68", text(receipt, R.id.editTip));
        assertEquals("$28.68", text(receipt, R.id.tvTotalReceipt));
        ((EditText) receipt.findViewById(R.id.editBasicFare)).setText("2290");
        // $22.90 at 15 % is 3.435, shown as $3.44; 22.90 + 3.44 + 0.50 = 26.84.
        assertEquals("$3.44", text(receipt, R.id.editTip));
        assertEquals("$26.84", text(receipt, R.id.tvTotalReceipt));

        pay.payCash(receipt);
        Map<String, Object> ticket = pay.servers.booking(pay.bookId).ticket;
        // The server holds the last fare's figures, with the same rounded tip as shown.
        assertEquals(3.44, ticket.get("tip"));
        assertEquals(26.84, ticket.get("total"));
    }

    /** Secure Cabs: minimum $10, tip 10 %, tax 6 %, no other fees. */
    @Test
    public void fareEditsFollowTheMinimumAndReachTheServer() {
        pay.signIn(PayHost.DEE);
        Activity receipt = pay.dropOff(PayHost.DEE);
        // typed in cents
        ((EditText) receipt.findViewById(R.id.editBasicFare)).setText("500");
        // $5.00 falls under the $10 minimum, so the subtotal is raised to $10.00 and the minimum
        // label shows; 10.00 + 10 % tip 1.00 + 6 % tax 0.60 = 11.60.
        assertEquals("$5.00", text(receipt, R.id.editBasicFare));
        assertEquals("$10.00", text(receipt, R.id.tvSubTotal));
        assertTrue(receipt.findViewById(R.id.tvSubTotalMinimum).isShown());
        assertEquals("$11.60", text(receipt, R.id.tvTotalReceipt));

        pay.host.tap(receipt.findViewById(R.id.imEdiSubTotal));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtOtherFee)).setText("300");
        ((EditText) dialog.findViewById(R.id.edtOtherFeeDetail)).setText("Luggage");
        ((EditText) dialog.findViewById(R.id.edtTollFee)).setText("250");
        // $5.00 fare + $3.00 other fee + $2.50 toll = $10.50, above the minimum.
        assertEquals("$10.50", ((android.widget.TextView) dialog.findViewById(R.id.tvSubTotal)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pay.host.pump();
        assertEquals("$10.50", text(receipt, R.id.tvSubTotal));
        assertFalse(receipt.findViewById(R.id.tvSubTotalMinimum).isShown());
        // With the minimum no longer applied: 10.50 + tip 1.05 + tax 0.63 = 12.18.
        assertEquals("$12.18", text(receipt, R.id.tvTotalReceipt));

        pay.payCash(receipt);
        Map<String, Object> ticket = pay.servers.booking(pay.bookId).ticket;
        // The fare stays the typed $5.00; the other fee's detail text is stored as receiptComment
        // and isMinimum is 0.
        assertEquals(5.0, ticket.get("fare"));
        assertEquals(3.0, ticket.get("otherFees"));
        assertEquals("Luggage", ticket.get("receiptComment"));
        assertEquals(2.5, ticket.get("tollFee"));
        assertEquals(10.5, ticket.get("subTotal"));
        assertEquals(0, ticket.get("isMinimum"));
        assertEquals(12.18, ticket.get("total"));
    }

    /** Secure Cabs: the fees of the subtotal dialog outlive the screen's recreation, e.g. a rotation. */
    @Test
    public void subtotalDialogEditsSurviveARecreatedScreen() {
        pay.signIn(PayHost.DEE);
        Activity receipt = pay.dropOff(PayHost.DEE);
        pay.host.tap(receipt.findViewById(R.id.imEdiSubTotal));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtOtherFee)).setText("300");
        ((EditText) dialog.findViewById(R.id.edtOtherFeeDetail)).setText("Luggage");
        ((EditText) dialog.findViewById(R.id.edtTollFee)).setText("250");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pay.host.pump();
        String subTotal = text(receipt, R.id.tvSubTotal);

        // recreate returns the new activity instance, which must show the same subtotal and pay
        // with the dialog's fees.
        Activity recreated = pay.host.recreate(receipt);
        assertEquals(subTotal, text(recreated, R.id.tvSubTotal));
        pay.payCash(recreated);
        Map<String, Object> ticket = pay.servers.booking(pay.bookId).ticket;
        assertEquals(3.0, ticket.get("otherFees"));
        assertEquals("Luggage", ticket.get("receiptComment"));
        assertEquals(2.5, ticket.get("tollFee"));
    }

    /** 451: prepaid balance short, the fleet's methods come back; 418: a method the fleet dropped. */
    @Test
    public void refusedPaymentsShowWhyAndLeaveTheOtherMethods() {
        pay.signIn(PayHost.ANN);
        // Tom, the passenger of the first trip, has no prepaid balance left.
        Activity receipt = pay.dropOff(PayHost.ANN, 7);
        // The prepaid button shows and cash is hidden until the prepaid refusal brings back the
        // fleet's other methods.
        assertTrue(receipt.findViewById(R.id.btnPrePaid).isShown());
        assertFalse(receipt.findViewById(R.id.btnCash).isShown());
        // The first confirm accepts the prepaid prompt and the second dismisses the not-enough
        // message.
        pay.host.tap(receipt.findViewById(R.id.btnPrePaid));
        pay.host.confirm();
        pay.host.waitFor(() -> AppHost.dialogMessage().equals(receipt.getString(R.string.pre_paid_not_enough)), 5000);
        pay.host.confirm();
        assertTrue(receipt.findViewById(R.id.btnCash).isShown());
        assertTrue(receipt.findViewById(R.id.btnFleetCard).isShown());

        // The fleet card method is switched off on the servers while its button is already shown,
        // so the refusal comes from the server, with its reason in parentheses.
        pay.servers.changePayment("demo", "fleetCard", "isActive", false);
        pay.host.tap(receipt.findViewById(R.id.btnFleetCard));
        pay.host.confirm();
        String refused = receipt.getString(R.string.payment_fail) + " (The fleet does not take fleetCard payments.)";
        assertTrue(pay.host.waitFor(() -> AppHost.dialogMessage().equals(refused), 5000));
        // The booking is still droppedOff, so cash can pay it afterwards.
        assertEquals("droppedOff", pay.servers.booking(pay.bookId).status);

        pay.host.confirm();
        pay.payCash(receipt);
        assertEquals("Cash", pay.servers.booking(pay.bookId).ticket.get("paidBy"));
    }
}
