/*
 * Robolectric tests of the home screen. One seeds runs around the current date and checks this
 * week's totals and the per-week averages for the month and the year. The other clicks each
 * navigation-drawer entry and the settings menu item and checks which screen each one starts. Both
 * tests open the screen through launch(), which drains the main looper and requires that nothing
 * started on its own, so each later getNextStartedActivity() sees only the click under test.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Stores privacy-policy version 2 before every test, ahead of any launch of the home screen.
     */
    @Before
    public void policyAccepted() {
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
    }

    @Test
    public void showsThisWeeksTotalsAndTheWeeklyAveragesOfMonthAndYear() {
        Calendar today = Calendar.getInstance();
        Calendar monday = (Calendar) today.clone();
        // Steps back one day at a time to this week's Monday. If today is a Monday the loop never
        // runs and two runs land on the same date, which still sums to 5 miles.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, -1);
        }
        // The Sunday before that Monday lies in the previous week and the date one year back lies
        // in another year, so neither may count toward this week.
        Calendar sundayBefore = (Calendar) monday.clone();
        sundayBefore.add(Calendar.DATE, -1);
        Calendar yearAgo = (Calendar) today.clone();
        yearAgo.add(Calendar.YEAR, -1);
        Calendar[] days = {today, monday, sundayBefore, yearAgo};
        double[] miles = {3, 2, 10, 20};
        int[] seconds = {1800, 1200, 3000, 6000};
        for (int i = 0; i < days.length; i++) {
            Host.addRun(days[i].get(Calendar.YEAR), days[i].get(Calendar.MONTH) + 1, days[i].get(Calendar.DATE),
                    miles[i], seconds[i], 0, "");
        }

        Activity home = launch();
        // Only today's 3 miles and Monday's 2 miles count, giving 5.0 miles. The 3000 seconds over
        // 5 miles is 600 seconds, or 10:00 per mile, over 2 runs.
        assertEquals("5.0 miles", text(home, R.id.distance));
        assertEquals("10:00 / mile", text(home, R.id.average_pace));
        assertEquals("2", text(home, R.id.num_runs));
        for (int field : new int[] {Calendar.MONTH, Calendar.YEAR}) {
            double count = 0;
            double total = 0;
            for (int i = 0; i < days.length; i++) {
                // A run counts toward the month only if its year and month match today's, and
                // toward the year only if its year matches. The Sunday may fall in last month or
                // last year, so it is tested like every other date.
                if (days[i].get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && (field == Calendar.YEAR || days[i].get(Calendar.MONTH) == today.get(Calendar.MONTH))) {
                    count++;
                    total += miles[i];
                }
            }
            // The weekly average is 7 × miles ÷ days elapsed. For example, on the 10th with 15
            // miles in the month it is 7 × 15 ÷ 10 = 10.5. The 0.006 tolerance covers values shown
            // to hundredths.
            int elapsed = today.get(field == Calendar.MONTH ? Calendar.DAY_OF_MONTH : Calendar.DAY_OF_YEAR);
            boolean month = field == Calendar.MONTH;
            String distance = text(home, month ? R.id.monthAverageDistance : R.id.yearAverageDistance);
            assertTrue(distance, distance.endsWith(" miles"));
            assertEquals(7 * total / elapsed, Double.parseDouble(distance.split(" ")[0]), 0.006);
            assertEquals(7 * count / elapsed,
                    Double.parseDouble(text(home, month ? R.id.monthAverageNumRuns : R.id.yearAverageNumRuns)), 0.006);
        }
    }

    @Test
    public void drawerItemsAndSettingsOpenTheirScreens() {
        SimpleRunningLogActivity home = launch();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.week_details, R.id.month_details, R.id.year_details, R.id.run_list_heading, R.id.trend,
                R.id.shoe_tracking};
        Class<?>[] screens = {WeeklySummaryActivity.class, MonthlySummaryActivity.class, AnnualSummaryActivity.class,
                RunListActivity.class, GraphingActivityNew.class, ShoeClosetActivity.class};
        // The drawer must hold exactly these six entries, each paired with the screen at the same
        // index of screens.
        assertEquals(items.length, drawer.size());
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(ManageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Once the settings screen has been taken, no further start may be queued.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static SimpleRunningLogActivity launch() {
        // setup() creates, starts and resumes the activity. Idling the main looper then runs any
        // work it posted, and the assertion requires that none of that work started another
        // screen.
        SimpleRunningLogActivity home = Robolectric.buildActivity(SimpleRunningLogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        return home;
    }

    private static String text(Activity a, int id) {
        // Reads the shown string of the view with that id, which must be a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
