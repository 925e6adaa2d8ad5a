/*
 * Drives the app against the test servers and reads the report files it leaves in the reports
 * folder of the app's files directory. The single test signs a driver in, offers a booking, drops
 * the connection and crashes a thread, checking after each step that exactly the expected
 * connected, rqJob, disconnected and crash reports exist with the right lines. The helper reports
 * scans every file on each call and keeps those holding the event's header line, so counts grow as
 * the test goes on.
 */
package com.mivitra.analytics;

import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.host.Pushes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's report files: its connection and job events, and a crash. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        servers = Pushes.start(host);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    /** The texts of the report files of the event. */
    private static List<String> reports(String event) {
        List<String> reports = new ArrayList<>();
        File[] files = new File(AppHost.app().getFilesDir(), "reports").listFiles();
        // listFiles gives null while the reports folder does not exist yet, which is read as no
        // reports.
        for (File file : files != null ? files : new File[0]) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // The leading newline and "event: " stop "connected" from matching a disconnected
                // report, and the trailing newline stops a match on a longer event name.
                if (text.contains("\nevent: " + event + "\n")) {
                    reports.add(text);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return reports;
    }

    @Test
    public void connectionJobAndCrashLeaveReports() throws Exception {
        Pushes.signIn(host, servers, ANN);
        assertEquals(1, reports("connected").size());
        assertTrue(reports("connected").get(0).startsWith("fleetId: demo\n"));
        String bookId = servers.offerBooking(ANN);
        // The offer reaches the app asynchronously, so the test polls up to 5 seconds for the
        // rqJob report.
        assertTrue(host.waitFor(() -> reports("rqJob").size() == 1, 5000));
        assertTrue(reports("rqJob").get(0).contains("\nphone: " + ANN + "\nbookId: " + bookId + "\n"));

        servers.dropConnection(ANN);
        // After the drop the app is expected to connect again, giving a second connected report
        // within 10 seconds, with one disconnected report between.
        assertTrue(host.waitFor(() -> reports("connected").size() == 2, 10000));
        assertEquals(1, reports("disconnected").size());
        assertTrue(reports("disconnected").get(0).contains("\nuserId: drv-ann\nphone: " + ANN + "\n"));

        // The exception is uncaught on a new thread, so it reaches the default handler, and the
        // test expects a crash report from it.
        Thread meter = new Thread(() -> {
            throw new IllegalStateException("meter lost");
        });
        meter.start();
        // join returns only after the thread has ended, by which time its uncaught exception has
        // been handled, so the report is checked without polling.
        meter.join();
        assertEquals(1, reports("crash").size());
        assertTrue(reports("crash").get(0).contains("\n\njava.lang.IllegalStateException: meter lost\n"));
    }
}
