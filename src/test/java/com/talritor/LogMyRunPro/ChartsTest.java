/*
 * Tests the chart screens by seeding runs with RunDBHelper and opening each screen the way a user
 * would. Navigation starts from the launcher's menu, and each click's started intent is checked
 * for its target class and then used to build that screen. Results are read back from the plot's
 * series as numbers or as "x:y" strings. The custom chart is driven through its spinners and
 * button, and the screen it starts is built to read the series.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.Segment;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.material.navigation.NavigationView;

import org.achartengine.TimeChartActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.Format;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private final LocalDate today = LocalDate.now();

    /**
     * Runs before every test, so this preference is saved before any screen is built.
     */
    @Before
    public void accepted() {
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
    }

    @Test
    public void presetChartsPlotTheRunsAndEachInfoIconExplains() {
        // Arguments are day, type, miles, seconds and heart rate. The four runs total 5 + 3 + 4 +
        // 6 = 18 miles, and only today's run falls in the last week.
        run(today, 0, 5, 2400, 150);
        run(today.minusDays(10), 0, 3, 1500, 140);
        run(today.minusDays(40), 0, 4, 2400, 160);
        run(today.minusDays(70), 0, 6, 3000, 170);
        GraphingActivityNew menu = chartMenu();

        XYPlot weekly = plot(menu, R.id.weeklyMileageButton, PlotWeeklyMileageActivity.class);
        assertEquals(18.0, sum(series(weekly, 0)), 1e-4);
        assertEquals(5.0, last(series(weekly, 0)), 1e-4);
        XYPlot monthly = plot(menu, R.id.monthlyMileageButton, PlotMonthlyMileageActivity.class);
        assertEquals(18.0, sum(series(monthly, 0)), 1e-4);
        // The run from ten days ago shares today's month on some days, making the last month 5 + 3
        // = 8; otherwise it holds only 5.
        assertEquals(today.minusDays(10).getMonth() == today.getMonth() ? 8 : 5, last(series(monthly, 0)), 1e-4);
        XYPlot rolling = plot(menu, R.id.rollingAverageButton, PlotRollingMileageActivity.class);
        assertEquals(2.0, last(series(rolling, 0)), 1e-4);
        XYPlot paceHeart = plot(menu, R.id.paceHeartRateButton, PlotPaceHeartRateActivity.class);
        // Points are pace in seconds per mile against heart rate, e.g. 2400 / 5 = 480 at 150.
        // Today's run and the one ten days earlier share the first window, and the older runs each
        // fall in a window of their own.
        assertEquals("500:140 480:150|600:160|500:170", points(paceHeart));
        XYPlot distancePace = plot(menu, R.id.distancePaceButton, PlotDistancePaceActivity.class);
        // The same runs with distance on x and pace on y, e.g. 1500 / 3 = 500 for the 3-mile run.
        assertEquals("3.0:500 5.0:480|4.0:600|6.0:500", points(distancePace));

        int[] icons = {R.id.weeklyMileageInfo, R.id.monthlyMileageInfo, R.id.rollingAverageInfo,
                R.id.paceHeartRateInfo, R.id.distancePaceInfo};
        String[] says = {"weekly training volume", "monthly mileage", "rolling average", "running efficiency",
                "pace slows over longer distances"};
        // Each icon must show a dialog whose message holds its phrase. Pressing the positive
        // button closes it before the next icon is clicked.
        for (int i = 0; i < icons.length; i++) {
            menu.findViewById(icons[i]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(says[i]));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void dateAxesLabelTheRightEdgeThatPanningReaches() {
        run(today, 0, 5, 2400, 150);
        GraphingActivityNew menu = chartMenu();
        XYPlot[] plots = {plot(menu, R.id.weeklyMileageButton, PlotWeeklyMileageActivity.class),
                plot(menu, R.id.monthlyMileageButton, PlotMonthlyMileageActivity.class),
                plot(menu, R.id.rollingAverageButton, PlotRollingMileageActivity.class)};
        for (XYPlot plot : plots) {
            // The bottom-edge label format is applied to the largest x the plot can pan to. It
            // must give two digits, two digits and a four-digit year, separated by slashes.
            Format label = plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getFormat();
            assertTrue(label.format(plot.getOuterLimits().getMaxX()).matches("\\d\\d/\\d\\d/\\d{4}"));
        }
    }

    @Test
    public void distancePaceWithoutTimedRunsKeepsItsAxesInOrder() {
        // With zero seconds and zero heart rate there is no pace, yet both axes must still have a
        // minimum below their maximum.
        run(today, 0, 5, 0, 0);
        XYPlot plot = plot(chartMenu(), R.id.distancePaceButton, PlotDistancePaceActivity.class);
        plot.calculateMinMaxVals();
        assertTrue(plot.getBounds().getMinX().doubleValue() < plot.getBounds().getMaxX().doubleValue());
        assertTrue(plot.getBounds().getMinY().doubleValue() < plot.getBounds().getMaxY().doubleValue());
    }

    @Test
    public void distancePacePlotsKilometresForKmUsers() {
        new PreferenceHelper(Host.app()).saveDistanceUnits(true);
        run(today, 0, 5, 2400, 0);
        XYPlot plot = plot(chartMenu(), R.id.distancePaceButton, PlotDistancePaceActivity.class);
        XYSeries s = series(plot, 0);
        // Distance is 5 × 1.609344 = 8.04672 km, and pace is 2400 / 8.04672 ≈ 298.3, so intValue
        // gives 298.
        assertEquals(5 * 1.609344, s.getX(0).doubleValue(), 1e-4);
        assertEquals(298, s.getY(0).intValue());
        assertEquals("Distance (km)", plot.getDomainTitle().getText());
    }

    @Test
    public void runTypePieCountsTheLast30DaysByType() {
        // Runs from today, 5 days ago and 30 days ago count, and the one from 31 days ago does
        // not. The expected string shows type 0 (two runs) listed before type 1 (one run).
        run(today, 0, 5, 2400, 0);
        run(today.minusDays(30), 0, 3, 1500, 0);
        run(today.minusDays(5), 1, 4, 2000, 0);
        run(today.minusDays(31), 2, 4, 2000, 0);
        PlotRunTypeActivity pie = open(chartMenu(), R.id.plotRunTypeButton, PlotRunTypeActivity.class);

        assertEquals(View.GONE, pie.findViewById(R.id.noDataTextView).getVisibility());
        StringBuilder shown = new StringBuilder();
        for (Segment s : ((PieChart) pie.findViewById(R.id.pie_chart)).getRegistry().getSeriesList()) {
            shown.append(s.getTitle()).append('=').append(s.getValue()).append(';');
        }
        assertEquals("Recovery Run=2;Base Run=1;", shown.toString());
    }

    @Test
    public void runTypePieWithoutRecentRunsSaysSo() {
        // The only run is 31 days old, so the no-data text shows and the pie has no segments.
        run(today.minusDays(31), 0, 5, 2400, 0);
        PlotRunTypeActivity pie = open(chartMenu(), R.id.plotRunTypeButton, PlotRunTypeActivity.class);
        assertEquals(View.VISIBLE, pie.findViewById(R.id.noDataTextView).getVisibility());
        assertEquals(0, ((PieChart) pie.findViewById(R.id.pie_chart)).getRegistry().size());
    }

    @Test
    public void customWeeklyChartDrawsTheChosenSeriesAndGivesAMondayRunItsWeek() {
        // Runs fall on a Monday, the Wednesday after it and the next Monday.
        run(LocalDate.of(2024, 1, 1), 0, 5, 2400, 0);
        run(LocalDate.of(2024, 1, 3), 0, 3, 1500, 0);
        run(LocalDate.of(2024, 1, 8), 0, 4, 2000, 0);
        GraphingActivity custom = open(chartMenu(), R.id.legacyGraphButton, GraphingActivity.class);

        // Weekly scale with Distance, Run Count and Average Pace as the three series. Range 1 asks
        // for the last 25 periods, but with only two periods the whole range is shown.
        XYPlot chart = showChart(custom, 0, 1, 2, 4, 1);
        assertEquals(3, chart.getRegistry().size());
        long jan1 = new GregorianCalendar(2024, 0, 1).getTimeInMillis();
        long jan8 = new GregorianCalendar(2024, 0, 8).getTimeInMillis();
        XYSeries distance = series(chart, 0);
        assertEquals("Distance", distance.getTitle());
        // The first week holds 5 + 3 = 8 and the second holds 4. The end moves a day on, so the
        // second Monday opens a week of its own.
        assertEquals(jan1 + ":8.0 " + jan8 + ":4.0", values(distance));
        assertEquals("Run Count", series(chart, 1).getTitle());
        assertEquals(jan1 + ":2.0 " + jan8 + ":1.0", values(series(chart, 1)));
        assertEquals("Average Pace", series(chart, 2).getTitle());
        // Seconds summed over miles, then divided by 60: (2400 + 1500) / 8 / 60 = 8.125.
        assertEquals(3900.0 / 8 / 60, series(chart, 2).getY(0).doubleValue(), 1e-4);
        assertEquals(2000.0 / 4 / 60, series(chart, 2).getY(1).doubleValue(), 1e-4);
    }

    @Test
    public void customChartBucketsWeeksMonthsAndYearsAndRefusesTooLittle() {
        // Built directly, not through the chart menu, so the toasts and the started intent all
        // come from this one screen.
        GraphingActivity custom = Robolectric.buildActivity(GraphingActivity.class).setup().get();
        run(LocalDate.of(2024, 1, 1), 0, 5, 2400, 0);
        // A single run stops at the run count check, so no chart intent is started and null comes
        // back.
        assertEquals(null, showChart(custom, 0, 1, 0, 0, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Need more than 1 run"));
        run(LocalDate.of(2024, 1, 2), 0, 3, 1500, 0);
        // Two runs on a Monday and the Tuesday after it make one weekly period, which is fewer
        // than the two the bucket search needs.
        assertEquals(null, showChart(custom, 0, 1, 0, 0, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Need more than 1 data point"));
        run(LocalDate.of(2023, 12, 31), 0, 2, 1000, 0);
        // Monthly scale with every series at index 0, so the sums are made but no chart starts.
        assertEquals(null, showChart(custom, 1, 0, 0, 0, 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No plot data selected"));

        long dec25 = new GregorianCalendar(2023, 11, 25).getTimeInMillis();
        long dec1 = new GregorianCalendar(2023, 11, 1).getTimeInMillis();
        long y2023 = new GregorianCalendar(2023, 0, 1).getTimeInMillis();
        long jan1 = new GregorianCalendar(2024, 0, 1).getTimeInMillis();
        // The added Sunday run steps back 6 days to the Monday before it, so weeks start there and
        // at the next Monday, holding 2 and 5 + 3.
        assertEquals(dec25 + ":2.0 " + jan1 + ":8.0", values(series(showChart(custom, 0, 1, 0, 0, 0), 0)));
        assertEquals(dec1 + ":2.0 " + jan1 + ":8.0", values(series(showChart(custom, 1, 1, 0, 0, 0), 0)));
        assertEquals(y2023 + ":2.0 " + jan1 + ":8.0", values(series(showChart(custom, 2, 1, 0, 0, 0), 0)));
        new PreferenceHelper(Host.app()).saveDistanceUnits(true);
        XYSeries km = series(showChart(custom, 2, 1, 0, 0, 0), 0);
        // With km chosen, the second year's 8 miles plot as 8 × 1.609344 ≈ 12.875.
        assertEquals(8 * 1.609344, km.getY(1).doubleValue(), 1e-4);
        run(LocalDate.of(2024, 2, 10), 0, 1, 600, 0);
        XYSeries months = series(showChart(custom, 1, 1, 0, 0, 0), 0);
        long feb1 = new GregorianCalendar(2024, 1, 1).getTimeInMillis();
        // A run in the following month moves the end to that month's last day, so its first day
        // becomes the last x.
        assertEquals(feb1, months.getX(months.size() - 1).longValue());
    }

    /** Chooses the custom chart's spinners, presses Show and returns the chart drawn, or null. */
    private static XYPlot showChart(GraphingActivity custom, int scale, int s1, int s2, int s3, int range) {
        // Spinner ids in the order of the scale, s1, s2, s3 and range arguments.
        int[] ids = {R.id.spinnerTimeScale, R.id.spinnerSeries1Data, R.id.spinnerSeries2Data,
                R.id.spinnerSeries3Data, R.id.timeRange};
        int[] picks = {scale, s1, s2, s3, range};
        for (int i = 0; i < ids.length; i++) {
            ((Spinner) custom.findViewById(ids[i])).setSelection(picks[i]);
        }
        // Presses the first Button in the content view, which this helper takes to be the show
        // button.
        button((ViewGroup) custom.findViewById(android.R.id.content)).performClick();
        Intent intent = shadowOf(custom).getNextStartedActivity();
        // A refused chart only shows a toast and starts nothing, so null tells the caller no chart
        // was drawn.
        if (intent == null) {
            return null;
        }
        assertEquals(TimeChartActivity.class.getName(), intent.getComponent().getClassName());
        Activity chart = Robolectric.buildActivity(TimeChartActivity.class, intent).setup().get();
        // The chart is read as the first child of the built chart screen's content view.
        return (XYPlot) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Depth-first search returning the first Button in the tree, or null when there is none.
     */
    private static Button button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            Button b = v instanceof Button ? (Button) v : v instanceof ViewGroup ? button((ViewGroup) v) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Chooses the trend item in the launcher's navigation menu. It then checks that the next
     * started intent targets the chart menu and builds that screen from the same intent.
     */
    private static GraphingActivityNew chartMenu() {
        SimpleRunningLogActivity launcher = Robolectric.buildActivity(SimpleRunningLogActivity.class).setup().get();
        ((NavigationView) launcher.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.trend, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GraphingActivityNew.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GraphingActivityNew.class, intent).setup().get();
    }

    /**
     * Clicks the button, asserts that the next started intent targets the expected screen, and
     * builds that screen with the intent so its extras reach it.
     */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static XYPlot plot(Activity menu, int button, Class<? extends Activity> screen) {
        return open(menu, button, screen).findViewById(R.id.plot);
    }

    /**
     * Series come back in the order the screen added them.
     */
    private static XYSeries series(XYPlot plot, int i) {
        return plot.getRegistry().getSeriesList().get(i);
    }

    private static double sum(XYSeries s) {
        double total = 0;
        for (int i = 0; i < s.size(); i++) {
            total += s.getY(i).doubleValue();
        }
        return total;
    }

    private static double last(XYSeries s) {
        return s.getY(s.size() - 1).doubleValue();
    }

    /** The three windows' points as "x:y", one window after another. */
    private static String points(XYPlot plot) {
        StringBuilder out = new StringBuilder();
        List<XYSeries> all = plot.getRegistry().getSeriesList();
        for (int k = 0; k < all.size(); k++) {
            out.append(k == 0 ? "" : "|").append(values(all.get(k)));
        }
        return out.toString();
    }

    /**
     * Points are joined by single spaces with no trailing space; each is the x and y values' own
     * text around a colon.
     */
    private static String values(XYSeries s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.size(); i++) {
            out.append(i == 0 ? "" : " ").append(s.getX(i)).append(':').append(s.getY(i));
        }
        return out.toString();
    }

    private static void run(LocalDate day, int type, double miles, int seconds, int heartRate) {
        RunDBHelper db = new RunDBHelper(Host.app());
        db.open();
        // The date goes through DateDisplayHelper, the same helper the app uses, so the charts
        // read it back in their own date form.
        String date = new DateDisplayHelper(Host.app()).GetFormattedDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        // Type goes third, miles fourth, seconds fifth and heart rate eighth. A result above 0 is
        // required, so a refused insert fails the test at once.
        assertTrue(db.insert(date, 7, type, miles, seconds, "", -1, heartRate, 0, 3) > 0);
        db.close();
    }
}
