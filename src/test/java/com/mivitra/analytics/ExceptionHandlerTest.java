/*
 * Checks the crash handler under Robolectric: with a files path set, it writes one report file
 * there, and in both tests it hands the exception on to the handler it wraps. Each test builds a
 * fresh handler whose wrapped handler stores the exception in passedOn. tearDown clears the static
 * FILES_PATH so the folder set by one test can't leak into the next.
 */
package com.mivitra.analytics;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExceptionHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Throwable passedOn;

    @After
    public void tearDown() {
        // FILES_PATH is static, so without this reset the no-path test could still see the
        // temporary folder of the crash test.
        Constants.FILES_PATH = null;
    }

    private ExceptionHandler handler() {
        return new ExceptionHandler((thread, exception) -> passedOn = exception);
    }

    @Test
    public void crashWritesReportAndPassesOn() throws Exception {
        // The crash test needs a folder the handler can write to and a version name to appear in
        // the report.
        Constants.FILES_PATH = folder.getRoot().getPath();
        Constants.APP_VERSION_NAME = "4.6.0";
        RuntimeException crash = new IllegalStateException("boom");

        handler().uncaughtException(Thread.currentThread(), crash);

        File[] reports = folder.getRoot().listFiles((dir, name) -> name.endsWith(".report"));
        assertNotNull(reports);
        assertEquals(1, reports.length);
        String text = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        // The report opens with header lines; fleetId prints as null because no fleet was set
        // here, and the stack trace follows after a blank line.
        assertTrue(text.startsWith("fleetId: null\nevent: crash\n"));
        assertTrue(text.contains("version: 4.6.0\n"));
        assertTrue(text.contains("\n\njava.lang.IllegalStateException: boom"));
        assertEquals(crash, passedOn);
    }

    @Test
    public void withoutFilesPathNothingIsWritten() {
        RuntimeException crash = new RuntimeException("x");
        handler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn);
        // The handler must leave the path unset, so there was nowhere to write and only the
        // pass-on happened.
        assertNull(Constants.FILES_PATH);
    }
}
