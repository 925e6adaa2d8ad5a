package com.mivitra.taxidriver.host;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's hands on the main screen: signs in from the app's start, taps views, drawer rows
 * and toolbar items, and answers the dialog on top (the app's own and the support ones).
 */
public class MainScreen {
    /** Where the driver stands: near the White House, 2.6 km from the Union Station queue. */
    public static final double LAT = 38.8977;
    public static final double LNG = -77.0365;

    private final AppHost host;
    public final QUpMainActivity main;

    private MainScreen(AppHost host, QUpMainActivity main) {
        this.host = host;
        this.main = main;
    }

    /** Forgets the app's state, starts the stand-ins and points the app at them for the fleet. */
    public static StandInServers start(AppHost host, String fleet, boolean password) {
        AppHost.reset();
        StandInServers servers = StandInServers.start(0);
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), fleet, 0, password, servers.locationUrl());
        host.withLocation();
        return servers;
    }

    /**
     * Closes the app's socket, then stops the stand-ins and puts back the flags a test may set
     * (Google's map services failed). A socket the servers closed would post its disconnect into
     * the next test.
     */
    public static void stop(StandInServers servers) {
        if (QUPService.getInstance() != null) {
            QUPService.getInstance().disconnect();
        }
        servers.stop();
        DriverActivity.isGeocodeError = false;
        DriverActivity.isDirectionError = false;
        DriverActivity.isProcessingHailing = false;
    }

    /**
     * Starts the app and signs the driver in as AppHost.signIn does (with the password, if not
     * null), patient with a loaded machine; returns once the main screen shows.
     */
    public static MainScreen signIn(AppHost host, StandInServers servers, String phone, String password) {
        host.launch(SplashActivity.class);
        host.feedLocation(LAT, LNG);
        host.advance(3500);
        host.waitFor(() -> host.current() instanceof SignInActivity, 30000);
        final Activity signIn = host.current();
        if (password != null) {
            ((EditText) signIn.findViewById(R.id.edtPassword)).setText(password);
        }
        ((EditText) signIn.findViewById(R.id.phone)).setText(phone.replaceFirst("^\\+1", ""));
        host.tap(signIn.findViewById(R.id.llTOU));
        host.sendPhone(signIn);
        ((EditText) signIn.findViewById(R.id.edtVerifyCode)).setText(servers.lastSmsCode(phone));
        host.tap(signIn.findViewById(R.id.btn_send));
        host.waitFor(() -> host.current() instanceof QUpMainActivity, 30000);
        MainScreen screen = new MainScreen(host, (QUpMainActivity) host.current());
        screen.settle();
        return screen;
    }

    /** Lets socket replies and posted work arrive. */
    public void settle() {
        host.waitFor(() -> false, 1200);
    }

    /** Waits (up to 20 s) for what a reply changes; true once it holds. */
    public boolean until(BooleanSupplier condition) {
        return host.waitFor(condition, 20000);
    }

    public boolean dialogShows(String text) {
        return until(() -> dialogTexts().contains(text));
    }

    public void tap(int viewId) {
        host.tap(main.findViewById(viewId));
        settle();
    }

    /** Taps the drawer row with this menu id. */
    public void drawer(int id) {
        ListView list = main.findViewById(R.id.left_drawer);
        shadowOf(list).performItemClick(((MenuAdapter) list.getAdapter()).getPositionById(id));
        settle();
    }

    /** The drawer rows as shown, each with its count. */
    public List<String> drawerTexts() {
        ListView list = main.findViewById(R.id.left_drawer);
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** Taps a toolbar item of the screen shown. */
    public void menu(int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        settle();
    }

    public Fragment shown() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public String text(int viewId) {
        return String.valueOf(((TextView) main.findViewById(viewId)).getText());
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog on top. */
    public void answer(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    /** Taps a row of the list of the support dialog on top. */
    public void pick(int row) {
        shadowOf(((android.support.v7.app.AlertDialog) dialog()).getListView()).performItemClick(row);
        host.pump();
    }

    /** Shows the window as a phone does: Robolectric leaves it hidden, which stops Chronometers. */
    public static void showWindow(Activity activity) {
        try {
            Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
            root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppHost.idle();
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
