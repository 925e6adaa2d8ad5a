package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.menu.MenuItem;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report screens, from the drawer's Report item, over trips the stand-in recorded as paid. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Phone the driver signs in with, and the owner of every booking paidBooking records.
     */
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    private final AppHost host = new AppHost();
    /**
     * Captured before any test changes the default, and restored in tearDown so one test's locale
     * cannot leak into the next.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        AppHost.reset();
        servers = StandInServers.start(0);
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), "demo", 0, false, servers.locationUrl());
        host.withLocation();
        host.launch(SplashActivity.class);
        // Moves the clock past the splash screen before polling for the sign-in screen.
        host.advance(3500);
        host.waitFor(() -> host.current() instanceof SignInActivity, 10000);
        host.signIn(servers, ANN);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        MainScreen.stop(servers);
    }

    @Test
    public void summaryShowsThePaidSumsOfTheChosenRange() {
        // a driver whose week starts on Monday, so "this week" always holds today
        Locale.setDefault(Locale.UK);
        // paidBooking's second argument is the payment type, 0 being what assertSummary counts as
        // cash, and the third how many days back the booking lies: cash and card today, one a week
        // ago.
        String cash = servers.paidBooking(ANN, 0, 0);
        String card = servers.paidBooking(ANN, 1, 0);
        String lastWeek = servers.paidBooking(ANN, 0, 7);
        Activity main = openReport();
        assertSummary(main, cash, card);

        AlertDialog dialog = calendar(main);
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(2);
        // Picker value 2 selects a preset that, as asserted, holds only the week-old booking; the
        // reply count 2 includes the one from opening the report.
        host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitReplies("reportSettlement", 2);
        assertSummary(main, lastWeek);

        dialog = calendar(main);
        // The neutral button switches to custom dates; from seven days ago to today takes in all
        // three bookings.
        host.tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        Calendar day = Calendar.getInstance();
        ((DatePicker) dialog.findViewById(R.id.to_date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DATE, -7);
        ((DatePicker) dialog.findViewById(R.id.from_date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitReplies("reportSettlement", 3);
        assertSummary(main, cash, card, lastWeek);
    }

    @Test
    public void presetAfterCustomModeLeftWithBackReadsThePreset() {
        Locale.setDefault(Locale.UK);
        servers.paidBooking(ANN, 0, 0);
        String lastWeek = servers.paidBooking(ANN, 0, 7);
        Activity main = openReport();
        AlertDialog dialog = calendar(main);
        // Custom mode is entered, then left with back; the reopened dialog must again apply the
        // preset picker's value rather than custom dates.
        host.tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        dialog.onBackPressed();
        host.pump();

        dialog = calendar(main);
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(2);
        host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitReplies("reportSettlement", 2);
        assertSummary(main, lastWeek);
    }

    @Test
    public void thisWeekHoldsTodayOnTheFirstDayOfTheLocalesWeek() {
        // the driver's week starts today (Android's regional preference "first day of week")
        String day = new java.text.SimpleDateFormat("EEE", Locale.ENGLISH).format(new java.util.Date()).toLowerCase(Locale.ENGLISH);
        // EEE in English gives the day's short name, lowercased to a key such as wed, so the fw
        // extension makes today the first day of the week.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + day));
        String today = servers.paidBooking(ANN, 0, 0);
        assertSummary(openReport(), today);
    }

    @Test
    public void bookingReportListsAPaymentTypeInPagesAndMailsIt() {
        List<String> cash = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            cash.add(servers.paidBooking(ANN, 0, 0));
        }
        servers.paidBooking(ANN, 1, 0);
        host.tap(openReport().findViewById(R.id.tvBookingDetails));
        Activity report = host.current();
        ((Spinner) report.findViewById(R.id.spnPaymentType)).setSelection(2);
        // Position 2 limits the report to the 21 cash bookings, leaving out the card one; the same
        // 2 is later sent as the mail's paymentType.
        host.tap(report.findViewById(R.id.btnViewReport));
        assertTrue(host.waitFor(() -> host.current() instanceof ReportDetailActivity, 10000));
        Activity detail = host.current();
        assertEquals("21", ((TextView) detail.findViewById(R.id.tvTotalNumberOfReceiptAll)).getText().toString());
        ListView list = detail.findViewById(R.id.lvAllReport);
        // Pages hold 20 rows: the total reads 21 while the list holds 20, and selecting row 19,
        // the last, loads the next page.
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 21, 10000));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            shown.add(((Report) list.getAdapter().getItem(i)).getBookId());
        }
        assertEquals(cash, shown);
        Map<?, ?> page = (Map<?, ?>) servers.requests("reportReceiptPagination").get(1).payload;
        // The second page request starts at 20 and names the driver and fleet.
        assertEquals(Arrays.asList("drv-ann", "demo", 20), Arrays.asList(page.get("userId"), page.get("fleetId"), page.get("start")));

        shadowOf(detail).clickMenuItem(R.id.action_email);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtEmailTo)).setText("ann@example.com");
        host.confirm();
        awaitReplies("sendMailApp", 1);
        Map<?, ?> mail = (Map<?, ?>) servers.requests("sendMailApp").get(0).payload;
        // The mailed report carries the address, the chosen type and the startDate of the page
        // requests.
        assertEquals(Arrays.asList("ann@example.com", 2, page.get("startDate")),
                Arrays.asList(mail.get("email"), mail.get("paymentType"), mail.get("startDate")));
        assertTrue(host.waitFor(() -> detail.getString(R.string.send_report_ok, "ann@example.com")
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void bookingReportHidesItsSpinnerAfterTheLastPage() {
        // Exactly one full page: scrolling to its end asks for a second page, which finds nothing
        // more, and the spinner must then hide.
        for (int i = 0; i < 20; i++) {
            servers.paidBooking(ANN, 0, 0);
        }
        host.tap(openReport().findViewById(R.id.tvBookingDetails));
        host.tap(host.current().findViewById(R.id.btnViewReport));
        assertTrue(host.waitFor(() -> host.current() instanceof ReportDetailActivity, 10000));
        Activity detail = host.current();
        ((ListView) detail.findViewById(R.id.lvAllReport)).setSelection(19);
        awaitReplies("reportReceiptPagination", 2);
        assertTrue(host.waitFor(() -> !detail.findViewById(R.id.pbReport).isShown(), 5000));
    }

    @Test
    public void settlementHistoryOpensWithItsTotalAndPages() {
        double total = 0;
        // Twenty-two card bookings on successive days back, so the history spans more than a week;
        // its total is the rounded sum of their netEarning.
        for (int day = 0; day < 22; day++) {
            total += amount(servers.paidBooking(ANN, 1, day), "netEarning");
        }
        host.tap(openReport().findViewById(R.id.tvSettlement));
        assertTrue(host.waitFor(() -> host.current() instanceof SettlementActivity, 10000));
        Activity settlements = host.current();
        assertEquals(NumberUtils.roundNumber("USD", total),
                ((TextView) settlements.findViewById(R.id.tvTotalSettlePaid)).getText().toString());
        ListView list = settlements.findViewById(R.id.lvAllSettlement);
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 22, 10000));
    }

    @Test
    public void settlementHistoryHidesItsSpinnerAfterTheLastPage() {
        // Twenty bookings fill one page; the second settlementHistory request finds nothing more
        // and the spinner must hide.
        for (int day = 0; day < 20; day++) {
            servers.paidBooking(ANN, 1, day);
        }
        host.tap(openReport().findViewById(R.id.tvSettlement));
        assertTrue(host.waitFor(() -> host.current() instanceof SettlementActivity, 10000));
        Activity settlements = host.current();
        ((ListView) settlements.findViewById(R.id.lvAllSettlement)).setSelection(19);
        awaitReplies("settlementHistory", 2);
        assertTrue(host.waitFor(() -> !settlements.findViewById(R.id.pbSettlement).isShown(), 5000));
    }

    @Test
    public void reportsWithNothingPaidSayNoResult() {
        Activity main = openReport();
        // With nothing paid both lists answer with a no_result_found toast, and the screen stays
        // where it was instead of opening.
        assertEquals("0", ((TextView) main.findViewById(R.id.tvTotalRides)).getText().toString());
        String noResult = main.getString(R.string.no_result_found);
        host.tap(main.findViewById(R.id.tvSettlement));
        awaitReplies("settlementHistory", 1);
        assertTrue(host.waitFor(() -> noResult.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.current() == main);

        host.tap(main.findViewById(R.id.tvBookingDetails));
        Activity report = host.current();
        host.tap(report.findViewById(R.id.btnViewReport));
        awaitReplies("reportReceiptPagination", 1);
        assertEquals(noResult, ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() == report);
    }

    /** Taps Report in the drawer and waits for the summary of this week. */
    private Activity openReport() {
        Activity main = host.current();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Clicks every drawer entry whose MenuItem id is 4; the summary views live on the main
        // activity, so that same activity is returned once the first reportSettlement reply is in.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((MenuItem) drawer.getAdapter().getItem(i)).getId() == 4) {
                drawer.performItemClick(null, i, i);
            }
        }
        host.pump();
        awaitReplies("reportSettlement", 1);
        return main;
    }

    private AlertDialog calendar(Activity main) {
        shadowOf(main).clickMenuItem(R.id.actionCalendar);
        host.pump();
        // The latest dialog is cast to the support AlertDialog the calendar action shows; any
        // other kind of dialog would throw here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the server answered the action n times in all and the app took the answer. */
    private void awaitReplies(String action, int n) {
        // n counts every reply to the action since the servers started, so callers pass running
        // totals; the 300 ms wait on a condition that never holds gives the app time to apply the
        // reply.
        assertTrue(host.waitFor(() -> servers.sent(action).size() >= n, 10000));
        host.waitFor(() -> false, 300);
    }

    private double amount(String bookId, String key) {
        // Searches every ticket the servers hold for bookId and reads key as a double; an unknown
        // booking fails the test instead of counting as zero.
        for (Map<String, Object> ticket : servers.tickets()) {
            if (ticket.get("bookId").equals(bookId)) {
                return ((Number) ticket.get(key)).doubleValue();
            }
        }
        throw new AssertionError("no ticket " + bookId);
    }

    /** The summary shows the rides, earnings, tips and cash of these paid bookings. */
    private void assertSummary(Activity main, String... bookIds) {
        // Earnings and tips sum over all bookings, cash only over those whose paymentType is 0: a
        // cash total of 20 and a card total of 30 show $20.00 cash received.
        double net = 0, tips = 0, cash = 0;
        for (String bookId : bookIds) {
            net += amount(bookId, "netEarning");
            tips += amount(bookId, "tip");
            cash += amount(bookId, "paymentType") == 0 ? amount(bookId, "total") : 0;
        }
        List<String> expected = Arrays.asList(String.valueOf(bookIds.length), NumberUtils.roundNumber("USD", net),
                NumberUtils.roundNumber("USD", tips), NumberUtils.roundNumber("USD", cash));
        host.waitFor(() -> expected.equals(summary(main)), 5000);
        assertEquals(expected, summary(main));
    }

    private static List<String> summary(Activity main) {
        List<String> shown = new ArrayList<>();
        // Reads rides, net earnings, tips and cash received in the order assertSummary builds its
        // expected list.
        for (int id : new int[]{R.id.tvTotalRides, R.id.tvTotalNetEarnings, R.id.tvTotalTips, R.id.tvCashReceived}) {
            shown.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return shown;
    }
}
