/*
 * Robolectric tests of how dates, distances and paces are shown and parsed under each saved
 * preference, and of the field checks in RunDBHelper's insert, update and date-range query.
 * dates() and units() save a preference and then build a helper, so each helper sees the setting
 * saved just before it. The range query also follows the date format saved at the time it runs.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {

    /**
     * Saves the format before building the helper that uses it.
     */
    private static DateDisplayHelper dates(int format) {
        new PreferenceHelper(Host.app()).saveDateFormat(format);
        return new DateDisplayHelper(Host.app());
    }

    private static DistanceDisplayHelper units(boolean km) {
        new PreferenceHelper(Host.app()).saveDistanceUnits(km);
        return new DistanceDisplayHelper(Host.app());
    }

    @Test
    public void eachDateFormatShowsAndReadsBackTheStoredDate() {
        // Formats 0 to 3 give month-day-year, day-month-year, year-month-day and year-day-month.
        // Format 9 lies outside them and is shown like 0.
        int[] formats = {0, 1, 2, 3, 9};
        String[] shown = {"03/14/2021", "14/03/2021", "2021/03/14", "2021/14/03", "03/14/2021"};
        String[] layout = {"mm/dd/yyyy", "dd/mm/yyyy", "yyyy/mm/dd", "yyyy/dd/mm", "mm/dd/yyyy"};
        Time time = new Time();
        // Time counts months from 0, so 2 is March and all three overloads get 14 March 2021.
        time.set(14, 2, 2021);
        for (int i = 0; i < formats.length; i++) {
            // Every format must show the same date from each kind of input and parse its own
            // string back to the stored yyyy-mm-dd form.
            DateDisplayHelper h = dates(formats[i]);
            assertEquals(shown[i], h.GetFormattedDate("2021-03-14"));
            assertEquals(shown[i], h.GetFormattedDate(2021, 3, 14));
            assertEquals(shown[i], h.GetFormattedDate(time));
            assertEquals("2021-03-14", h.GetDBDateFormat(shown[i]));
            assertEquals(layout[i], h.ReturnFormatString());
            assertTrue(shown[i], h.IsDateFormatValid(shown[i]));
        }
        // Month and day are zero-padded to two digits.
        assertEquals("01/05/2021", dates(0).GetFormattedDate(2021, 1, 5));
        assertEquals("11/25/2021", dates(0).GetFormattedDate(2021, 11, 25));
    }

    @Test
    public void dateValidationTakesFourSeparatorsAndRefusesPartsOutOfRangeOrOrder() {
        DateDisplayHelper us = dates(0);
        // Dash, space, dot and slash are all accepted as separators, and the years 1900 and 2099
        // are inside the range.
        for (String ok : new String[] {"03-14-2021", "03 14 2021", "03.14.2021", "12/31/1900", "01/01/2099"}) {
            assertTrue(ok, us.IsDateFormatValid(ok));
        }
        // Refused cases: month 0 or 13, day 0 or 32, the years 1899 and 2100, a one-digit month, a
        // two-digit year, an underscore, dates in other orders and the empty string.
        for (String bad : new String[] {"13/14/2021", "00/14/2021", "03/32/2021", "03/00/2021", "03/14/1899",
                "03/14/2100", "3/14/2021", "03/14/21", "03_14_2021", "14/03/2021", "2021/03/14", ""}) {
            assertFalse(bad, us.IsDateFormatValid(bad));
        }
        // Each of these strings puts 14 where the chosen format expects the month, so each is
        // refused.
        assertFalse(dates(1).IsDateFormatValid("03/14/2021"));
        assertFalse(dates(2).IsDateFormatValid("2021/14/03"));
        assertFalse(dates(3).IsDateFormatValid("2021/03/14"));
    }

    @Test
    public void distancesShowInTheChosenUnitToHundredths() {
        DistanceDisplayHelper mi = units(false);
        // Distances are rounded to two decimals, so 3.14159 shows as 3.14.
        assertEquals("3.14", mi.GetDistanceNumber(3.14159));
        assertEquals("miles", mi.GetDistanceUnits());
        assertEquals("mile", mi.GetSingularDistanceUnits());
        assertEquals("min/mile", mi.GetPaceUnits());
        DistanceDisplayHelper km = units(true);
        // In kilometres the stored miles are converted: 5 × about 1.609 is 8.047, shown as 8.05.
        // Singular and plural units are both km.
        assertEquals("8.05", km.GetDistanceNumber(5));
        assertEquals("km", km.GetDistanceUnits());
        assertEquals("km", km.GetSingularDistanceUnits());
        assertEquals("min/km", km.GetPaceUnits());
    }

    @Test
    public void paceIsTimeOverDistanceInTheChosenUnitTruncatedAndPadded() {
        // Pace is seconds over distance, shown as minutes and two-digit seconds. 1800 ÷ 3 = 600 s
        // gives 10:00, and 971 ÷ 2 = 485.5 s drops the half to 8:05. Three miles is about 4.828
        // km, so 1800 ÷ 4.828 ≈ 372.8 s becomes 6:12.
        assertEquals("10:00", units(false).GetPaceNumber(3, 1800));
        assertEquals("8:05", units(false).GetPaceNumber(2, 971));
        assertEquals("6:12", units(true).GetPaceNumber(3, 1800));
    }

    @Test
    public void insertAndUpdateRefuseEachBadFieldWithItsCode() {
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        // A month-first date is accepted and the new id must be positive.
        long id = db.insert("03/14/2021", 7, 0, 5, 1800, "kept", 0, 150, 10, 3);
        assertTrue(id > 0);
        // Each case breaks one field, and insert and update must both return its code. A
        // stored-form date gives -1, hour 24 or -1 gives -2, seconds -1 gives -4, hr -1 gives -5,
        // re -0.5 gives -6 and rating -1 gives -7.
        refused(db, id, -1, "2021-03-14", 7, 1800, 150, 10, 3);
        refused(db, id, -2, "03/14/2021", 24, 1800, 150, 10, 3);
        refused(db, id, -2, "03/14/2021", -1, 1800, 150, 10, 3);
        refused(db, id, -4, "03/14/2021", 7, -1, 150, 10, 3);
        refused(db, id, -5, "03/14/2021", 7, 1800, -1, 10, 3);
        refused(db, id, -6, "03/14/2021", 7, 1800, 150, -0.5, 3);
        refused(db, id, -7, "03/14/2021", 7, 1800, 150, 10, -1);
        // Hour 0 and zero seconds, hr, re and rating are accepted, and update reports one changed
        // row. Hour 23 is accepted on insert.
        assertEquals(1, db.update((int) id, "03/15/2021", 0, 0, 5, 0, "kept", 0, 0, 0, 0));
        assertTrue(db.insert("03/16/2021", 23, 0, 5, 0, "", 0, 0, 0, 0) > 0);
        // The updated date is stored as yyyy-mm-dd and the hour as 0. Only two rows exist, so none
        // of the refused calls added a row.
        Cursor c = db.query_key((int) id);
        c.moveToFirst();
        assertEquals("2021-03-15", c.getString(1));
        assertEquals(0, c.getInt(2));
        assertEquals(2, db.query_where(null, 100).getCount());
        db.close();
    }

    /**
     * Sends the same arguments to insert and to update of row id, and requires the given code from
     * each.
     */
    private static void refused(RunDBHelper db, long id, long code, String date, int hour, int seconds, int hr,
            double re, double rating) {
        assertEquals(code, db.insert(date, hour, 0, 5, seconds, "bad", 0, hr, re, rating));
        assertEquals(code, db.update((int) id, date, hour, 0, 5, seconds, "bad", 0, hr, re, rating));
    }

    @Test
    public void dateQueryIncludesBothEndsInTheUsersFormat() {
        // Each run's notes hold its day number so the returned rows can be told apart. The 2020
        // run shares the month and day of 14 March.
        for (int day = 13; day <= 16; day++) {
            Host.addRun(2021, 3, day, 1, 600, 0, "" + day);
        }
        Host.addRun(2020, 3, 14, 1, 600, 0, "last year");
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        // The range includes both its start and end day and leaves out the same day a year
        // earlier.
        assertEquals(Arrays.asList("14", "15"), notes(db.query_date("03/14/2021", "03/15/2021")));
        // Called only to save format 3. The already open helper then takes dates as year, day,
        // month, and a one-day range returns that day.
        dates(3);
        assertEquals(Arrays.asList("14", "15"), notes(db.query_date("2021/14/03", "2021/15/03")));
        assertEquals(Arrays.asList("16"), notes(db.query_date("2021/16/03", "2021/16/03")));
        db.close();
    }

    /**
     * Collects column 7 of each row from the cursor's current position onward, then closes the
     * cursor.
     */
    private static List<String> notes(Cursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(7));
        }
        c.close();
        return out;
    }
}
