package com.talritor.LogMyRunPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests (what a phone's system does by itself), set through Robolectric's
 * shadows, and runs written straight into the app's database.
 */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The package's first install time, which decides whether ads are on. */
    static void installedAt(long millis) {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .firstInstallTime = millis;
    }

    /** A run of type 0 at 7 am, no shoe, rating 3, through RunDBHelper.insert: distance in miles, time in seconds. */
    static long addRun(int year, int month, int day, double miles, int seconds, int heartRate, String notes) {
        RunDBHelper db = new RunDBHelper(app());
        db.open();
        String date = new DateDisplayHelper(app()).GetFormattedDate(year, month, day);
        long id = db.insert(date, 7, 0, miles, seconds, notes, -1, heartRate, 0, 3);
        db.close();
        return id;
    }
}
