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

/**
 * Plots the total distance for each calendar month over about the last three years as one line.
 * The x value of each point is its index into run_dates.
 */
public class PlotMonthlyMileageActivity extends AppCompatActivity {

    private XYPlot plot;
    private PanZoom panZoom;
    private static final int NUM_GRIDLINES = 5;
    private static final double KM_PER_MILE = 1.609344;
    protected DateDisplayHelper dateHelper;
    private List<GregorianCalendar> run_dates;
    private AdView mAdView;
    AdHelperFunction adHelper;
    boolean showAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Some standard initialization stuff.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plot_xy_layout);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize our XYPlot reference:
        plot = (XYPlot) findViewById(R.id.plot);

        Cursor cursor;
        Time time = new Time();
        Calendar calendar;
        int selected_year_end;
        int selected_month_end;
        int selected_year_start;
        int selected_month_start;

        RunDBHelper dbHelper = new RunDBHelper(this);

        dbHelper.open();

        PreferenceHelper prefhelper = new PreferenceHelper(this);

        dateHelper = new DateDisplayHelper(this);
        calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        selected_month_end = calendar.get(Calendar.MONTH) + 1;
        selected_year_end = calendar.get(Calendar.YEAR);
        // This goes back 1095 days, or three 365-day years. Only the month and year of the day it
        // lands on are kept, so the range starts on the 1st of that month.
        calendar.add(Calendar.DAY_OF_MONTH, -1095);
        selected_month_start = calendar.get(Calendar.MONTH) + 1;
        selected_year_start = calendar.get(Calendar.YEAR);

        // Day 31 is the upper bound whatever the end month's length is, so every day of the
        // current month falls within the query.
        cursor = dbHelper.query_date(dateHelper.GetFormattedDate(selected_year_start, selected_month_start, 1), dateHelper.GetFormattedDate(selected_year_end, selected_month_end, 31));

        run_dates = new ArrayList<>();

        GregorianCalendar date1 = new GregorianCalendar(selected_year_start,selected_month_start-1,1);
        // date2 is the 1st of the month after the end month (GregorianCalendar is lenient, so
        // December rolls over to January). The loop below stops once date1 reaches that date.
        GregorianCalendar date2 = new GregorianCalendar(selected_year_end,selected_month_end,1);

        // Adds one entry per month, each on the 1st at midnight. The list runs from the start
        // month up to the last month whose 1st is before date2.
        while (date1.before(date2)) {
            // add one month to date1 until dates are equal
            run_dates.add(new GregorianCalendar(date1.get(Calendar.YEAR), date1.get(Calendar.MONTH),
                    1));

            date1.add(Calendar.MONTH, 1);
        }

        // Runs parallel to run_dates, with one running total per month at the same index. Every
        // total starts at zero, so a month with no runs still plots as 0.
        ArrayList<Float> distances_summed = new ArrayList<>();
        for (int i = 0; i < run_dates.size(); i++) {
            distances_summed.add(0f);
        }

        float distance = 0;
        GregorianCalendar date0 = new GregorianCalendar();

        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // every total stays zero.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The date is parsed by fixed offsets. The year must be at 0 to 4, the month at 5 to 7
            // and the day at 8 to 10, as in "2023-07-14".
            String dbDate = cursor.getString(1);
            // Find the month
            int distIdx = 0;

            // Column 4 holds miles. A true unit preference means kilometres, so the value is
            // scaled by 1.609344; for example, 5 miles becomes 8.05 km.
            if (!prefhelper.getDistanceUnits()) {
                // Do nothing...it's already in miles
                distance = cursor.getFloat(4);
            }
            else {
                // Convert to km
                distance = (float) (KM_PER_MILE * cursor.getFloat(4));
            }

            // set() changes only the date fields. The time of day from when date0 was created is
            // kept, so a run on the 1st still counts as after that month's midnight entry.
            date0.set(Integer.parseInt(dbDate.substring(0, 4)), Integer.parseInt(dbDate.substring(5, 7))-1, Integer.parseInt(dbDate.substring(8, 10)));

            // This scans forward from the first month on every row until date0 is on or after
            // run_dates[distIdx] and before run_dates[distIdx + 1].
            while ((!date0.after(run_dates.get(distIdx)) && !date0.equals(run_dates.get(distIdx))) || !date0.before(run_dates.get(distIdx + 1))) {
                distIdx++;

                // Stopping at the last index keeps distIdx + 1 inside the list. Any date past the
                // last month's start is added to the last month.
                if (distIdx == run_dates.size()-1) {
                    break;
                }
            }

            distances_summed.set(distIdx, distances_summed.get(distIdx) + distance);

            cursor.moveToNext();

        }

        cursor.close();

        dbHelper.close();

        // Turn the above arrays into XYSeries':
        SimpleXYSeries series1 = new SimpleXYSeries(
                distances_summed,
                SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                "Distance");                              // Y_VALS_ONLY means use the element index as the x value

        // Create formatters to use for drawing a series using LineAndPointRenderer
        LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.BLUE, Color.BLUE, null, null);

        // Add a new series to the xyplot:
        plot.addSeries(series1, series1Format);
        plot.setTitle("");
        // Each bottom tick value is truncated to an index into run_dates and shown as that month's
        // 1st, so a tick at 2.5 shows the same label as 2. Ticks must stay within run_dates, which
        // the outer limits below enforce.
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {

            @Override
            public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                int i = ((Number) obj).intValue();

                int yearVal = run_dates.get(i).get(Calendar.YEAR);
                int monVal = run_dates.get(i).get(Calendar.MONTH) + 1;
                int dayVal = run_dates.get(i).get(Calendar.DAY_OF_MONTH);

                toAppendTo.append(dateHelper.GetFormattedDate(yearVal, monVal, dayVal));
                return toAppendTo;
            }

            @Override
            public Object parseObject(String source, ParsePosition pos) {
                // Labels are only ever formatted, never parsed back.
                return null;
            }
        });

        // Set the axis titles
        plot.setDomainLabel("");
        plot.setRangeLabel("Monthly Mileage");

        // Set the location to place the axes
        plot.setUserDomainOrigin(0);
        plot.setUserRangeOrigin(0);

        // Remove the legend from the plot
        plot.getLegend().setVisible(false);

        // Set up the axes-scale
        double[] dom_steps = {1,5,10,20};
        // The 0.1 step lets the range axis fit months with very small totals.
        double[] ran_steps = {0.1,1,5,10,20};

        // StepModelFit picks the step from the list that gives closest to NUM_GRIDLINES lines
        // across the visible region.
        plot.setDomainStepModel(new StepModelFit(plot.getBounds().getxRegion(), dom_steps, NUM_GRIDLINES));
        plot.setRangeStepModel(new StepModelFit(plot.getBounds().getyRegion(), ran_steps, NUM_GRIDLINES));
        plot.getGraph().setLinesPerRangeLabel(2);
        plot.getGraph().setLinesPerDomainLabel(2);

        float dist_max = 0;

        for (int i = 0; i < distances_summed.size(); i++) {
            if (distances_summed.get(i) > dist_max) {
                dist_max = distances_summed.get(i);
            }
        }

        // Finally add support for panning the view:
        panZoom = PanZoom.attach(plot, PanZoom.Pan.BOTH,
                PanZoom.Zoom.STRETCH_BOTH, PanZoom.ZoomLimit.MIN_TICKS);
        // Panning and zooming are held to x from 0 to the last month's index and y from 0 to the
        // largest monthly total.
        plot.getOuterLimits().set(0,run_dates.size()-1,0,dist_max);

        plot.getRegistry().setEstimator(new ZoomEstimator());

        // Determine whether to show ads or not
        adHelper = new AdHelperFunction(getApplicationContext());
        // If the lookup throws, showAds keeps its default of false and the ad is hidden.
        try {
            if (adHelper.areAdsEnabled()) {
                showAds = true;
            }
            else {
                showAds = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Redraw the plot
        plot.redraw();

        mAdView = (AdView) findViewById(R.id.adView);

        if (showAds) {
            // Make the ad visible
            mAdView.setVisibility(View.VISIBLE);

            // Create ad request.
            AdRequest adRequest;

            // Any consent value other than 1 requests non-personalized ads through the "npa"
            // extra.
            if (prefhelper.getConsent() != PreferenceHelper.CONSENT_PERSONALIZED) {
                // Indicate that ads should be non-personalized:
                Bundle extras = new Bundle();
                extras.putString("npa","1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else {
                adRequest = new AdRequest.Builder().build();
            }

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }
        else {
            // Completely remove the ad from the layout
            mAdView.setVisibility(View.GONE);
        }
    }

}
