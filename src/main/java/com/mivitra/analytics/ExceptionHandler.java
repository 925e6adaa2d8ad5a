/*
 * Records an uncaught exception as a crash report file and then hands the exception to the handler
 * it wraps. When Constants.FILES_PATH is null, nothing is written and the call only delegates.
 * Otherwise the stack trace text and the device and app values from Constants go into a
 * ReportDetails named by a random UUID, which is written out before delegating.
 */
package com.mivitra.analytics;

import com.mivitra.analytics.model.ReportDetails;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * The uncaught exception handler.
 * Handles uncaught exception, stores the report details in a file and passes the exception on to the default handler.
 */

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was in place before this one. Every path through uncaughtException ends by
     * calling it.
     */
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    public ExceptionHandler(Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        mDefaultExceptionHandler = defaultExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        if (Constants.FILES_PATH == null) {
            mDefaultExceptionHandler.uncaughtException(thread, exception);
        } else {
            Writer stackTraceResult = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stackTraceResult);
            exception.printStackTrace(printWriter);
            String throwableStackTrace = stackTraceResult.toString();
            // A random UUID gives each crash a fresh report file name, so a new report does not
            // land on an earlier one's name in practice.
            String filename = UUID.randomUUID().toString();
            ReportDetails crashDetails = new ReportDetails(filename);
            crashDetails.setEvent(ReportDetails.CRASH);
            crashDetails.setOsVersion(Constants.ANDROID_VERSION);
            crashDetails.setOsBuild(Constants.ANDROID_BUILD);
            crashDetails.setIme(Constants.DEVICE_IDENTIFIER);
            crashDetails.setAppVersion(Constants.APP_VERSION_NAME);
            crashDetails.setStacktrace(throwableStackTrace);
            // The report is written before delegating because the default handler may end the
            // process.
            crashDetails.writeCrashReport();
            // Call original handler
            mDefaultExceptionHandler.uncaughtException(thread, exception);
        }
    }
}
