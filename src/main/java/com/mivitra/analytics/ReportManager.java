package com.mivitra.analytics;

import com.mivitra.analytics.model.ReportDetails;

import java.util.UUID;

/**
 * Writes the app's event reports (connected, disconnected, rqJob...) as report files beside the
 * crash reports, in Constants.FILES_PATH.
 */
public class ReportManager {

    /**
     * Nothing is written while FILES_PATH is null. from is the app that reports the event.
     */
    public static void writeEventReport(String event, String phone, String userId, String fleetId, String ime, String bookId, String from) {
        if (Constants.FILES_PATH == null) {
            return;
        }
        ReportDetails details = new ReportDetails(UUID.randomUUID().toString());
        details.setEvent(event);
        details.setPhone(phone);
        details.setUserId(userId);
        details.setFleetId(fleetId);
        details.setIme(ime);
        details.setBookId(bookId);
        details.setFrom(from);
        details.setOsVersion(Constants.ANDROID_VERSION);
        details.setOsBuild(Constants.ANDROID_BUILD);
        details.setAppVersion(Constants.APP_VERSION_NAME);
        details.writeCrashReport();
    }
}
