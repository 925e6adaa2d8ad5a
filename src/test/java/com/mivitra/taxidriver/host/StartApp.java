package com.mivitra.taxidriver.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StandInServers;

/**
 * The app's start, as the README runs it: the stand-in servers on localhost, the app's server
 * settings pointed at them, then SplashActivity with the real DriverApplication. It prints each
 * screen it reaches with its visible texts and writes a PNG of it to target/screens. With
 * -Dphone=... it also signs that driver in with the SMS code the stand-in made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    private final AppHost host = new AppHost();
    private Activity shown;
    private int count;

    @Test
    public void start() throws Exception {
        StandInServers servers = StandInServers.start(Integer.getInteger("port", 0));
        try {
            System.out.println("dispatch " + servers.dispatchUrl() + ", location " + servers.locationUrl());
            DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(),
                    System.getProperty("fleet", "demo"), 0, false, servers.locationUrl());
            host.withLocation();
            host.launch(SplashActivity.class);
            show();
            host.feedLocation(38.8977, -77.0365);
            host.advance(3500);
            settle();
            String phone = System.getProperty("phone");
            if (phone != null && host.current() instanceof SignInActivity) {
                host.signIn(servers, phone);
                settle();
            }
        } finally {
            servers.stop();
        }
    }

    /** Runs the app until the screen on top stays the same for a while, showing each new one. */
    private void settle() {
        for (int i = 0; i < 40; i++) {
            host.waitFor(() -> false, 250);
            show();
        }
    }

    private void show() {
        Activity current = host.current();
        if (current == null || current == shown) {
            return;
        }
        shown = current;
        String name = current.getClass().getSimpleName();
        System.out.println("screen " + name + ": " + AppHost.texts(current));
        View root = current.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++count, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("  picture " + file.getPath());
        }
    }
}
