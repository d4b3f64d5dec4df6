/*
 * Tests the weekly, monthly and annual summaries under Robolectric. Runs are inserted on dates in
 * and around the current week, month or year, the summary is opened from the launcher or built
 * directly, and its totals, pace, longest run, weekly averages and per-type counts are compared
 * with values worked out from those runs. A left-to-right swipe moves to the earlier period and a
 * right-to-left swipe to the later one. The last test moves the shadow clock to fixed dates to
 * check the averages of the current period. Expected dates come from the app's DateDisplayHelper,
 * so they match the screens' format.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SummariesTest {
    /**
     * Read once per test from the JVM clock; clock() changes only Robolectric's SystemClock, so
     * the test that calls it uses fixed dates instead.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void accepted() {
        // Stores privacy policy version 2 before every test, ahead of any launcher being built.
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
    }

    @Test
    public void weeklySummaryShowsTheWeekAndAddsARunOnAnEmptyDay() {
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        run(monday, 0, 5, 2400);
        // 5 miles in 2400 s on Monday and 3 untimed miles on Sunday give a total of 8.0, but a
        // pace of 2400 / 5 = 480 s = 8:00 per mile, so an untimed run adds distance but not pace.
        run(monday.plusDays(6), 1, 3, 0);
        WeeklySummaryActivity week = open(WeeklySummaryActivity.class, R.id.weeklyDetailsButton, 0);

        assertEquals(date(monday) + " - " + date(monday.plusDays(6)), text(week, R.id.DateRangeText));
        assertEquals("8.0 miles", text(week, R.id.distanceTextView));
        assertEquals("8:00 min/mile", text(week, R.id.paceTextView));
        assertEquals("2", text(week, R.id.text_num_runs));
        assertEquals("5.0 miles", text(row(week, 0), R.id.distanceTextView));

        // Tuesday has no runs, so tapping its row goes straight to a new run for that date.
        row(week, 1).performClick();
        Intent add = shadowOf(week).getNextStartedActivity();
        assertEquals(EditRunActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("new", false));
        assertEquals(date(monday.plusDays(1)), add.getStringExtra("date"));
    }

    @Test
    public void weeklySummaryKeepsMondayToSundayAndOffersAddOrEditOnADayWithRuns() {
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long id = run(monday, 0, 5, 2400);
        run(monday.minusDays(1), 0, 4, 2000);
        // The runs on the Sunday before and on the Monday after fall outside this week, so only
        // 5.0 miles count.
        run(monday.plusDays(7), 0, 7, 3500);
        WeeklySummaryActivity week = Robolectric.buildActivity(WeeklySummaryActivity.class).setup().get();
        assertEquals("5.0 miles", text(week, R.id.distanceTextView));

        row(week, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // A day with runs offers a choice: item 0 adds a run and each further item edits one run,
        // named by its type, where type 0 shows as Recovery Run.
        assertEquals(2, items.getCount());
        assertEquals("Add new run", items.getItemAtPosition(0).toString());
        assertTrue(items.getItemAtPosition(1).toString().startsWith("Edit Recovery Run at "));
        items.performItemClick(null, 1, 1);
        Intent edit = shadowOf(week).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra("new", true));
        assertEquals(id, edit.getIntExtra("run_key", -1));
        row(week, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent add = shadowOf(week).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("new", false));
        assertEquals(date(monday), add.getStringExtra("date"));

        // A back swipe shows the previous Monday-to-Sunday week, which ends the day before this
        // Monday.
        swipe(week, true);
        assertEquals(date(monday.minusDays(7)) + " - " + date(monday.minusDays(1)), text(week, R.id.DateRangeText));
        assertEquals("4.0 miles", text(week, R.id.distanceTextView));
        assertEquals("1", text(week, R.id.text_num_runs));
        swipe(week, false);
        // Two forward swipes pass the current week and show the next one.
        swipe(week, false);
        assertEquals("7.0 miles", text(week, R.id.distanceTextView));
        assertEquals("1", text(week, R.id.text_num_runs));
    }

    @Test
    public void monthlySummaryShowsTheMonthAndSwipesAMonth() {
        LocalDate first = today.withDayOfMonth(1);
        LocalDate last = today.withDayOfMonth(today.lengthOfMonth());
        run(first, 0, 6, 3000);
        run(last, 1, 4, 0);
        run(first.minusDays(1), 0, 10, 4800);
        // Two runs inside the month and one on each neighbouring day: 6 miles in 3000 s plus 4
        // untimed miles give 10.0 miles and 3000 / 6 = 500 s = 8:20 per mile.
        run(last.plusDays(1), 0, 2, 1200);
        MonthlySummaryActivity month = open(MonthlySummaryActivity.class, R.id.monthlyDetailsButton, 0);

        assertEquals(today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)), text(month, R.id.MonthText));
        // The averages of the current month divide by the days so far, today's day of the month,
        // and not by the month's length.
        assertPeriod(month, "2", "10.0 miles", "8:20 min/mile", "6.0 miles", today.getDayOfMonth(), 2, 10);
        // One run of type 0, one of type 1 and none of type 2.
        assertEquals("1 1 0", typeCounts(month));

        swipe(month, true);
        LocalDate before = first.minusDays(1);
        assertEquals(before.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)), text(month, R.id.MonthText));
        // A past month divides by its full length. Only the 10-mile run of 4800 s falls in it, so
        // the pace is 480 s = 8:00.
        assertPeriod(month, "1", "10.0 miles", "8:00 min/mile", "10.0 miles", before.lengthOfMonth(), 1, 10);
        assertEquals("1 0 0", typeCounts(month));
        swipe(month, false);
        swipe(month, false);
        assertEquals("1", text(month, R.id.textNumRuns));
        assertEquals("2.0 miles", text(month, R.id.textMonthlyMileage));
    }

    @Test
    public void annualSummaryShowsTheYearAndSwipesAYear() {
        LocalDate first = today.withDayOfYear(1);
        LocalDate last = today.withMonth(12).withDayOfMonth(31);
        run(first, 0, 6, 3000);
        run(last, 1, 4, 0);
        run(first.minusDays(1), 0, 10, 4800);
        run(last.plusDays(1), 0, 2, 1200);
        // A zero button makes open() use the drawer item, here year_details.
        AnnualSummaryActivity year = open(AnnualSummaryActivity.class, 0, R.id.year_details);

        assertEquals("Year " + today.getYear(), text(year, R.id.YearText));
        // As for the month, the current year divides by the days so far, today's day of the year.
        assertPeriod(year, "2", "10.0 miles", "8:20 min/mile", "6.0 miles", today.getDayOfYear(), 2, 10);
        assertEquals("1 1 0", typeCounts(year));

        swipe(year, true);
        assertEquals("Year " + (today.getYear() - 1), text(year, R.id.YearText));
        assertPeriod(year, "1", "10.0 miles", "8:00 min/mile", "10.0 miles", first.minusDays(1).lengthOfYear(), 1, 10);
        swipe(year, false);
        swipe(year, false);
        assertEquals("Year " + (today.getYear() + 1), text(year, R.id.YearText));
        assertEquals("2.0 miles", text(year, R.id.textYearlyMileage));
    }

    @Test
    @Config(instrumentedPackages = "com.talritor.LogMyRunPro")
    public void currentPeriodAveragesDivideByTodayAfterSwipingAwayAndBack() {
        clock(LocalDate.of(2024, 2, 29));
        run(LocalDate.of(2024, 1, 10), 0, 5, 0);
        run(LocalDate.of(2024, 2, 1), 0, 5, 0);
        run(LocalDate.of(2024, 2, 29), 0, 5, 0);
        AnnualSummaryActivity year = Robolectric.buildActivity(AnnualSummaryActivity.class).setup().get();
        swipe(year, true);
        swipe(year, false);
        assertEquals("0.35", text(year, R.id.textAvgWeeklyRuns));
        // 29 February 2024 is day 60: 3 runs / 60 * 7 = 0.35 runs and 15 miles / 60 * 7 = 1.75
        // miles a week. Swiping away and back checks that the current year again divides by
        // today's day and not by 366.
        assertEquals("1.75 miles", text(year, R.id.textAvgWeeklyMileage));

        clock(LocalDate.of(2025, 3, 31));
        run(LocalDate.of(2025, 3, 1), 0, 5, 0);
        run(LocalDate.of(2025, 3, 31), 0, 5, 0);
        MonthlySummaryActivity month = Robolectric.buildActivity(MonthlySummaryActivity.class).setup().get();
        swipe(month, true);
        swipe(month, false);
        assertEquals("March 2025", text(month, R.id.MonthText));
        assertEquals("0.45", text(month, R.id.textAvgWeeklyRuns));
        // 31 March is day 31: 2 / 31 * 7 ≈ 0.4516 shows as 0.45, and 10 / 31 * 7 ≈ 2.258 shows as
        // 2.26.
        assertEquals("2.26 miles", text(month, R.id.textAvgWeeklyMileage));
    }

    private void assertPeriod(Activity a, String runs, String total, String pace, String longest,
                              int days, int count, double miles) {
        assertEquals(runs, text(a, R.id.textNumRuns));
        // Monthly and annual screens show the total mileage in different views.
        assertEquals(total, text(a, a instanceof MonthlySummaryActivity ? R.id.textMonthlyMileage : R.id.textYearlyMileage));
        assertEquals(pace, text(a, R.id.paceTextView));
        assertEquals(longest, text(a, R.id.textLongestRun));
        // The expected average is rounded to two places with rint and printed as a double. For
        // example, 2 runs over 15 days give 2 / 15 * 7 = 0.933, shown as "0.93", and a whole
        // number keeps a trailing ".0".
        assertEquals("" + Math.rint((double) count / days * 7 * 100) / 100, text(a, R.id.textAvgWeeklyRuns));
        assertEquals(Math.rint(miles / days * 7 * 100) / 100 + " miles", text(a, R.id.textAvgWeeklyMileage));
    }

    /** Counts of the first three run types, as the rows show them. */
    private static String typeCounts(Activity a) {
        ViewGroup rows = a.findViewById(R.id.runCountLayout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // The second child of each of the first three rows holds that type's count.
            s.append(i == 0 ? "" : " ").append(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getText());
        }
        return s.toString();
    }

    /** Opens a summary from the launcher, by its button or else by its drawer item. */
    private static <T extends Activity> T open(Class<T> screen, int button, int drawerItem) {
        SimpleRunningLogActivity launcher = Robolectric.buildActivity(SimpleRunningLogActivity.class).setup().get();
        if (button != 0) {
            launcher.findViewById(button).performClick();
        } else {
            ((NavigationView) launcher.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        }
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The summary is built from the intent the launcher recorded, so any extras it sent are
        // used.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(WeeklySummaryActivity week, int day) {
        RecyclerView list = week.findViewById(R.id.recyclerView);
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // exactly 480 by 5000. Without this, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.findViewHolderForAdapterPosition(day).itemView;
    }

    private static void swipe(Activity a, boolean back) {
        // A back swipe drags from x 20 to x 300, and a forward swipe the other way. Only down and
        // up events are sent, 10 ms apart, at y 100.
        float from = back ? 20 : 300;
        float to = back ? 300 : 20;
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 100, 0));
    }

    private static long run(LocalDate day, int type, double miles, int seconds) {
        RunDBHelper db = new RunDBHelper(Host.app());
        db.open();
        // The type argument picks the run type and the seconds give the time, with 0 for an
        // untimed run; the shoe argument is -1.
        long id = db.insert(date(day), 7, type, miles, seconds, "", -1, 0, 0, 3);
        db.close();
        return id;
    }

    /** Sets the phone's clock (Robolectric's SystemClock) to noon of the given day. */
    private static void clock(LocalDate day) {
        // Noon in the JVM's default zone; the assert fails the test if the clock could not be set.
        assertTrue(SystemClock.setCurrentTimeMillis(
                day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
    }

    private static String date(LocalDate d) {
        return new DateDisplayHelper(Host.app()).GetFormattedDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
