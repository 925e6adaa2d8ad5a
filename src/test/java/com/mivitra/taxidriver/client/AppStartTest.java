package com.mivitra.taxidriver.client;

import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void splashStartsTheServiceAndLeadsOn() {
        AppHost host = new AppHost().withLocation();
        host.launch(SplashActivity.class);
        host.advance(3500);
        assertTrue(AppHost.app() instanceof DriverApplication);
        assertNotNull(QUPService.getInstance());
        // a fresh install has no driver stored: the service sends it to sign-in
        assertTrue(host.current() instanceof SignInActivity);
    }
}
