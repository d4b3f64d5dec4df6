/*
 * Builds a line chart of distance run per week over the 54 weeks that end with the current week.
 * onCreate does all the work in order. It finds the coming Sunday, steps back 377 days to a
 * Monday, queries runs in that span, and builds run_dates (one Monday per week) alongside a list
 * of zero totals. Each run row is parsed, multiplied by 1.609344 when the units preference is
 * true, and added to the total of the week it falls in. The x index of each total is turned back
 * into a date by the axis label formatter, pan and zoom are limited to the data, and an ad banner
 * is shown or hidden.
 */
package com.talritor.LogMyRunPro;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PanZoom;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepModelFit;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.ZoomEstimator;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PlotWeeklyMileageActivity extends AppCompatActivity {

    private static final int NUM_GRIDLINES = 5;
    private XYPlot plot;
    /**
     * Start date of each weekly bucket, in order; the bottom-axis formatter reads it to turn an x
     * index into a date, so it must stay the same length as the plotted totals.
     */
    private List<GregorianCalendar> run_dates;
    protected DateDisplayHelper dateHelper;
    private PanZoom panZoom;
    private AdView mAdView;
    /**
     * Stays false if the ad check throws, so the banner is then hidden.
     */
    boolean showAds;
    AdHelperFunction adHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plot_xy_layout);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        plot = (XYPlot) findViewById(R.id.plot);

        // Opened before the query and closed only after the cursor has been fully read.
        RunDBHelper db = new RunDBHelper(this);
        db.open();

        PreferenceHelper prefHelper = new PreferenceHelper(PlotWeeklyMileageActivity.this);
        dateHelper = new DateDisplayHelper(this);
        Time todaysTime = new Time();
        Calendar cal = GregorianCalendar.getInstance();
        Date today = new Date();
        cal.setTime(today);

        // Moves forward to the coming Sunday, or stays put if today is Sunday, so the plotted span
        // always ends on a week boundary.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                cal.add(Calendar.DATE, 6);
                break;
            case Calendar.TUESDAY:
                cal.add(Calendar.DATE,5);
                break;
            case Calendar.WEDNESDAY:
                cal.add(Calendar.DATE, 4);
                break;
            case Calendar.THURSDAY:
                cal.add(Calendar.DATE, 3);
                break;
            case Calendar.FRIDAY:
                cal.add(Calendar.DATE, 2);
                break;
            case Calendar.SATURDAY:
                cal.add(Calendar.DATE,1);
                break;
            case Calendar.SUNDAY:
                break;
        }

        // Calendar.MONTH is zero-based, so one is added for the date helper and subtracted again
        // when calendars are rebuilt.
        int end_month = cal.get(Calendar.MONTH) + 1;
        int end_year = cal.get(Calendar.YEAR);
        int end_day = cal.get(Calendar.DAY_OF_MONTH);

        // **** Hard coded to display a little over a year, one week at a time *****
        cal.add((Calendar.DAY_OF_MONTH), (-371 - 6));
        // Going back 377 days (53 weeks plus 6 days) from a Sunday always lands on a Monday, so
        // every bucket starts on a Monday.
        int start_month = cal.get(Calendar.MONTH) + 1;
        int start_year = cal.get(Calendar.YEAR);
        int start_day = cal.get(Calendar.DAY_OF_MONTH);

        String start_date = dateHelper.GetFormattedDate(start_year, start_month, start_day);
        String end_date = dateHelper.GetFormattedDate(end_year, end_month, end_day);
        // Cursor over the runs between the two formatted dates; the loop below reads column 1 as
        // the date and column 4 as the distance.
        Cursor cursor = db.query_date(start_date, end_date);
        run_dates = new ArrayList<>();
        GregorianCalendar start_date_calendar = new GregorianCalendar(start_year, (start_month - 1), start_day);
        // Bucket starts are added while they are before this Sunday. Since 377 = 7 × 53 + 6,
        // offsets 0 to 371 days qualify, which gives 54 Mondays, the last one being this week's.
        GregorianCalendar end_date_calendar = new GregorianCalendar(end_year, (end_month - 1), end_day);
        // forge a list with a date every 7 days for running total to be displayed on the plot
        while(start_date_calendar.before(end_date_calendar)) {
            // A fresh calendar is stored because add() below mutates start_date_calendar in place,
            // and a stored reference would move with it.
            run_dates.add(new GregorianCalendar(start_date_calendar.get(Calendar.YEAR), start_date_calendar.get(Calendar.MONTH), start_date_calendar.get(Calendar.DAY_OF_MONTH)));
            start_date_calendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        // One zero per bucket, so set() by index works and weeks with no runs plot as zero.
        ArrayList<Float> weeklyMileageList = new ArrayList<>();

        for (int i = 0; i < run_dates.size(); i ++) {
            weeklyMileageList.add(0.0f);
        }

        // Reused for every row; set() changes only the date fields and keeps the current time of
        // day, so a run on a Monday still counts as after that Monday's midnight.
        GregorianCalendar run_date = new GregorianCalendar();
        double distance;
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // every total stays zero.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String date = cursor.getString(1);

            // When the units preference is true, the stored value is scaled by 1.609344, the
            // number of kilometres in a mile.
            if (!prefHelper.getDistanceUnits()) {
                distance = cursor.getFloat(4);
            } else {
                distance = cursor.getFloat(4) * 1.609344;
            }


            // Characters 0 to 3 are read as the year, 5 to 6 as the month (made zero-based) and 8
            // to 9 as the day.
            run_date.set(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(5, 7)) - 1,
                    Integer.parseInt(date.substring(8, 10)));

            // The search is linear from the first bucket. For a run in the current week, indices 0
            // to 52 each fail, the index reaches 53 (size minus one), and the break stops it there
            // before run_dates.get(54) would be read. The last bucket therefore takes everything
            // from its Monday onward.
            int run_date_index = 0;

            // Loop and increase the index until the run date is identified to fall between the range
            // of [run_dates index] and [run_dates index + 1]
            while (!((run_date.after(run_dates.get(run_date_index)) || run_date.equals(run_dates.get(run_date_index))) &&
                    run_date.before(run_dates.get(run_date_index + 1)))) {
                run_date_index ++;

                // Need to handle the case of Run date being beyond the final index in run_dates
                if (run_date_index == (run_dates.size() - 1)) {
                    run_date_index = run_dates.size() - 1;
                    break;
                }
            }
            // Add the distance to whichever run date index was found
            weeklyMileageList.set(run_date_index, weeklyMileageList.get(run_date_index) + (float) distance);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        // With Y_VALS_ONLY the x value of each point is its list index, 0 to 53, which the axis
        // formatter maps back to run_dates.
        XYSeries weeklyMileageXY = new SimpleXYSeries(weeklyMileageList, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Distance");

        LineAndPointFormatter series1Format = new LineAndPointFormatter(
                Color.BLUE,                   // line color
                Color.BLUE,                   // point color
                null,  // fill color (none)
                null);

        plot.addSeries(weeklyMileageXY, series1Format);

        plot.setTitle("");
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                // The axis value is a bucket index. intValue truncates fractional ticks seen while
                // zoomed, and the result indexes run_dates to print that week's start date.
                int run_date_index = ((Number) object).intValue();
                int day = run_dates.get(run_date_index).get(Calendar.DAY_OF_MONTH);
                int year = run_dates.get(run_date_index).get(Calendar.YEAR);
                int month = run_dates.get(run_date_index).get(Calendar.MONTH) + 1;

                buffer.append(dateHelper.GetFormattedDate(year, month, day));

                return buffer;
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                // Only formatting is used by the axis, so parsing returns nothing.
                return null;
            }
        });

        plot.setDomainLabel("");
        plot.setRangeLabel("Weekly Mileage");

        plot.setUserDomainOrigin(0);
        plot.setUserRangeOrigin(0);
        plot.getLegend().setVisible(false);

        // StepModelFit picks the step from these candidates that best gives about NUM_GRIDLINES
        // lines for the visible region.
        double[] domainSteps = new double[] {1, 5, 10, 20};
        double[] rangeSteps = new double[] {0.1, 1, 5, 10, 20};
        plot.setDomainStepModel(new StepModelFit(plot.getBounds().getxRegion(),
                domainSteps, NUM_GRIDLINES));
        plot.setRangeStepModel(new StepModelFit(plot.getBounds().getyRegion(),
                rangeSteps, NUM_GRIDLINES));
        // A label is drawn on every second gridline on both axes.
        plot.getGraph().setLinesPerRangeLabel(2);
        plot.getGraph().setLinesPerDomainLabel(2);

        // Automatically set the vertical axis to the maximum distance reading:
        float max_distance = 0;
        for (int i = 0; i < weeklyMileageList.size(); i ++) {
            if (weeklyMileageList.get(i) > max_distance) {
                max_distance = weeklyMileageList.get(i);
            }
        }

        // Pan and stretch-zoom on both axes, with MIN_TICKS stopping zoom-in at the minimum tick
        // count.
        panZoom = PanZoom.attach(plot, PanZoom.Pan.BOTH, PanZoom.Zoom.STRETCH_BOTH, PanZoom.ZoomLimit.MIN_TICKS);
        // Pan and zoom may not leave x from 0 to the last bucket index or y from 0 to the largest
        // weekly total.
        plot.getOuterLimits().set(0, run_dates.size() - 1, 0, max_distance);
        plot.getRegistry().setEstimator(new ZoomEstimator());

        adHelper = new AdHelperFunction(getApplicationContext());
        try {
            if (adHelper.areAdsEnabled())
                showAds = true;
            else
                showAds = false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        plot.redraw();

        mAdView = (AdView) findViewById(R.id.adView);
        if (showAds) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest;
            // Any consent other than CONSENT_PERSONALIZED, including unknown, sends the npa extra
            // so only non-personalized ads are requested.
            if (prefHelper.getConsent() != PreferenceHelper.CONSENT_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                // Add the bundle extras to the AdRequest
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

}
