/*
 * Draws a scatter plot of pace against heart rate for runs in three back-to-back date windows
 * covering roughly the last twelve weeks, one colour per window. onCreate works out the window
 * dates from today, queries the run database once per window and keeps only rows with a positive
 * pace and heart rate. When the distance-unit preference is set, it converts pace to a per-km
 * value. It then fixes both axis ranges from the extremes across all three windows before
 * attaching pan and zoom. After the plot is redrawn, the ad view is either loaded or removed,
 * depending on AdHelperFunction and the stored consent value.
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

import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMetric;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.TableOrder;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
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

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlotPaceHeartRateActivity extends AppCompatActivity{
    private XYPlot plot;
    private PanZoom panZoom;
    /**
     * Target number of grid lines handed to both StepModelFit models.
     */
    private static final int NUM_GRIDLINES = 5;
    /**
     * Miles per kilometre. A per-mile pace in seconds times this gives seconds per km, e.g. 480 ×
     * 0.621371 = 298.26, rounded to 298.
     */
    private static final float MILE_PER_KM = 0.621371F;
    protected DateDisplayHelper dateHelper;
    private AdView mAdView;
    AdHelperFunction adHelper;
    /**
     * Stays false unless areAdsEnabled() returns true, so a NameNotFoundException leaves the ad
     * hidden.
     */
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
        int selected_day_end;
        int selected_year_start;
        int selected_month_start;
        int selected_day_start;

        // Database access setup
        RunDBHelper dbHelper = new RunDBHelper(this);

        dbHelper.open();

        PreferenceHelper prefhelper = new PreferenceHelper(this);

        dateHelper = new DateDisplayHelper(this);
        calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        selected_month_end = calendar.get(Calendar.MONTH) + 1;
        selected_year_end = calendar.get(Calendar.YEAR);
        selected_day_end = calendar.get(Calendar.DAY_OF_MONTH);
        // Counting today as day 0, the first window runs from day -28 to day 0.
        calendar.add(Calendar.DAY_OF_MONTH, -28);
        selected_month_start = calendar.get(Calendar.MONTH) + 1;
        selected_year_start = calendar.get(Calendar.YEAR);
        selected_day_start = calendar.get(Calendar.DAY_OF_MONTH);

        int selected_month_end2 = 0;
        int selected_year_end2 = 0;
        int selected_day_end2 = 0;
        int selected_year_start2 = 0;
        int selected_month_start2 = 0;
        int selected_day_start2 = 0;

        int selected_month_end3 = 0;
        int selected_year_end3 = 0;
        int selected_day_end3 = 0;
        int selected_year_start3 = 0;
        int selected_month_start3 = 0;
        int selected_day_start3 = 0;

        // The calendar keeps moving back from where the previous step left it, so these steps must
        // stay in this order. Each window ends one day before the previous one starts and reaches
        // 28 days further back, giving days -57..-29 and then -86..-58, so no day falls in two
        // windows.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        selected_month_end2 = calendar.get(Calendar.MONTH) + 1;
        selected_year_end2 = calendar.get(Calendar.YEAR);
        selected_day_end2 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -28);
        selected_month_start2 = calendar.get(Calendar.MONTH) + 1;
        selected_year_start2 = calendar.get(Calendar.YEAR);
        selected_day_start2 = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        selected_month_end3 = calendar.get(Calendar.MONTH) + 1;
        selected_year_end3 = calendar.get(Calendar.YEAR);
        selected_day_end3 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -28);
        selected_month_start3 = calendar.get(Calendar.MONTH) + 1;
        selected_year_start3 = calendar.get(Calendar.YEAR);
        selected_day_start3 = calendar.get(Calendar.DAY_OF_MONTH);

        // GetFormattedDate takes 1-based months, which is why 1 was added to every Calendar.MONTH
        // value above.
        cursor = dbHelper.query_date(dateHelper.GetFormattedDate(selected_year_start, selected_month_start, selected_day_start), dateHelper.GetFormattedDate(selected_year_end, selected_month_end, selected_day_end));

        ArrayList<Integer> y_vals = new ArrayList<>();
        ArrayList<Integer> x_vals = new ArrayList<>();

        // pace and heart_rate are reused as scratch values by all three read loops.
        int heart_rate = 0;
        int pace =0;
        int max_x_val = 0;
        // These are starting sentinels. Any pace below 2000 s or heart rate below 300 replaces
        // them, and values at or above them never lower the minimum. With no point at all the
        // minimums fall back to the maximums.
        int min_x_val = 2000;
        int max_y_val = 0;
        int min_y_val = 300;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Column 6 is read as pace in seconds and column 9 as heart rate. A row with zero or
            // less in either is skipped, which keeps x_vals and y_vals the same length and paired
            // by index.
            pace = cursor.getInt(6);
            heart_rate = cursor.getInt(9);

            if (pace > 0 && heart_rate > 0) {
                // getDistanceUnits() true means kilometres. Math.round on the float product gives
                // back a whole number of seconds.
                if (!prefhelper.getDistanceUnits()) {
                    // Do nothing..already in min/mile
                    x_vals.add(pace);
                }
                else {
                    // Convert to min/km
                    x_vals.add(Math.round(MILE_PER_KM*pace));
                }
                y_vals.add(heart_rate);
            }

            cursor.moveToNext();

        }

        // Each cursor is closed before the variable is reused for the next query, and the database
        // stays open until all three windows are read.
        cursor.close();

        // Query runs from 5-8 weeks ago
        cursor = dbHelper.query_date(dateHelper.GetFormattedDate(selected_year_start2, selected_month_start2, selected_day_start2), dateHelper.GetFormattedDate(selected_year_end2, selected_month_end2, selected_day_end2));

        ArrayList<Integer> y_vals2 = new ArrayList<>();
        ArrayList<Integer> x_vals2 = new ArrayList<>();

        cursor.moveToFirst();

        // Same filtering and unit conversion as the first window, into the second pair of lists.
        while (!cursor.isAfterLast()) {

            pace = cursor.getInt(6);
            heart_rate = cursor.getInt(9);

            if (pace > 0 && heart_rate > 0) {
                if (!prefhelper.getDistanceUnits()) {
                    // Do nothing..already in min/mile
                    x_vals2.add(pace);
                }
                else {
                    // Convert to min/km
                    x_vals2.add(Math.round(MILE_PER_KM*pace));
                }
                y_vals2.add(heart_rate);
            }

            cursor.moveToNext();

        }

        cursor.close();

        // Query runs from 9-12 weeks ago
        cursor = dbHelper.query_date(dateHelper.GetFormattedDate(selected_year_start3, selected_month_start3, selected_day_start3), dateHelper.GetFormattedDate(selected_year_end3, selected_month_end3, selected_day_end3));

        ArrayList<Integer> y_vals3 = new ArrayList<>();
        ArrayList<Integer> x_vals3 = new ArrayList<>();

        cursor.moveToFirst();

        // Same filtering and unit conversion again, for the oldest window.
        while (!cursor.isAfterLast()) {

            pace = cursor.getInt(6);
            heart_rate = cursor.getInt(9);

            if (pace > 0 && heart_rate > 0) {
                if (!prefhelper.getDistanceUnits()) {
                    // Do nothing..already in min/mile
                    x_vals3.add(pace);
                }
                else {
                    // Convert to min/km
                    x_vals3.add(Math.round(MILE_PER_KM*pace));
                }
                y_vals3.add(heart_rate);
            }

            cursor.moveToNext();

        }

        cursor.close();

        dbHelper.close();

        // Each series pairs x values with y values by index, so the two lists given to it must be
        // equal in length. The titles shown in the legend come from string resources.
        SimpleXYSeries series1 = new SimpleXYSeries(x_vals, y_vals, getString(R.string.last_4_weeks));
        SimpleXYSeries series2 = new SimpleXYSeries(x_vals2, y_vals2, getString(R.string.last_5_8_weeks));
        SimpleXYSeries series3 = new SimpleXYSeries(x_vals3, y_vals3, getString(R.string.last_9_12_weeks));

        // Now create formatters and series to represent different times
        LineAndPointFormatter series1Format = new LineAndPointFormatter(null, Color.BLUE, null, null);
        // A null line colour draws only the points with no connecting line, and the 10 dp vertex
        // stroke sets the dot size.
        series1Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));
        LineAndPointFormatter series2Format = new LineAndPointFormatter(null, Color.MAGENTA, null, null);
        series2Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));
        LineAndPointFormatter series3Format = new LineAndPointFormatter(null, Color.RED, null, null);
        series3Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));

        plot.addSeries(series1, series1Format);
        plot.addSeries(series2, series2Format);
        plot.addSeries(series3, series3Format);
        plot.setTitle("");
        // Domain tick values are seconds shown as m:ss. For example, 298 splits into 4 and 58 and
        // prints 4:58, while 305 prints 5:05 because %02d pads the seconds.
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {

            @Override
            public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                int i = ((Number) obj).intValue();

                // Convert pace in seconds into a string based on min and sec
                int min = i / 60;
                int sec = i % 60;

                String min_str = min + ":";
                String sec_str = String.format("%02d", sec);

                toAppendTo.append(min_str+sec_str);
                return toAppendTo;
            }

            @Override
            public Object parseObject(String source, ParsePosition pos) {
                return null;
            }
        });

        // Set the axis titles
        if (prefhelper.getDistanceUnits()) {
            plot.setDomainLabel("Pace (min/km)");
        }
        else {
            plot.setDomainLabel("Pace (min/mile)");
        }
        plot.setRangeLabel("Heart Rate");

        // Set the location to place the axes
        plot.setUserDomainOrigin(0);
        plot.setUserRangeOrigin(0);

        // Set up the axes-scale
        double[] dom_steps = {1,5,15,30,60, 120, 240};
        double[] ran_steps = {5,10,20,50};

        // StepModelFit picks from the candidate steps above, seconds for the domain and heart-rate
        // units for the range, fitting about NUM_GRIDLINES lines across the current region.
        plot.setDomainStepModel(new StepModelFit(plot.getBounds().getxRegion(), dom_steps, NUM_GRIDLINES));
        plot.setRangeStepModel(new StepModelFit(plot.getBounds().getyRegion(), ran_steps, NUM_GRIDLINES));
        // Heart-rate labels on the left edge are printed as whole numbers.
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("#"));
        // Only every second grid line gets a label on each axis.
        plot.getGraph().setLinesPerRangeLabel(2);
        plot.getGraph().setLinesPerDomainLabel(2);

        // Scans all three windows so that one fixed range covers every point. Each loop indexes
        // its x and y lists together, relying on their equal lengths.
        for (int i = 0; i < y_vals.size(); i++) {
            if (y_vals.get(i) > max_y_val) {
                max_y_val = y_vals.get(i);
            }

            if (y_vals.get(i) < min_y_val) {
                min_y_val = y_vals.get(i);
            }

            if (x_vals.get(i) > max_x_val) {
                max_x_val = x_vals.get(i);
            }

            if (x_vals.get(i) < min_x_val) {
                min_x_val = x_vals.get(i);
            }
        }

        for (int i = 0; i < y_vals2.size(); i++) {
            if (y_vals2.get(i) > max_y_val) {
                max_y_val = y_vals2.get(i);
            }

            if (y_vals2.get(i) < min_y_val) {
                min_y_val = y_vals2.get(i);
            }

            if (x_vals2.get(i) > max_x_val) {
                max_x_val = x_vals2.get(i);
            }

            if (x_vals2.get(i) < min_x_val) {
                min_x_val = x_vals2.get(i);
            }
        }

        for (int i = 0; i < y_vals3.size(); i++) {
            if (y_vals3.get(i) > max_y_val) {
                max_y_val = y_vals3.get(i);
            }

            if (y_vals3.get(i) < min_y_val) {
                min_y_val = y_vals3.get(i);
            }

            if (x_vals3.get(i) > max_x_val) {
                max_x_val = x_vals3.get(i);
            }

            if (x_vals3.get(i) < min_x_val) {
                min_x_val = x_vals3.get(i);
            }
        }

        // Only an empty data set can leave min_x_val above max_x_val, since any point raises
        // max_x_val to at least its own pace. After this reset all four values are 0.
        if (min_x_val > max_x_val) {
            min_x_val = max_x_val;
            min_y_val = max_y_val;
        }

        // The domain snaps outward to 120-second steps and always adds a full step above. For
        // example, min 298 and max 545 give 240 to 600, and a max of exactly 480 still gives 600.
        // With no data the domain is 0 to 120.
        plot.setDomainBoundaries(( min_x_val / 120)*120, (max_x_val / 120)*120 + 120, BoundaryMode.FIXED);
        // Heart rate snaps the same way in steps of 20. For example, min 132 and max 171 give 120
        // to 180, and with no data the range is 0 to 20.
        plot.setRangeBoundaries((min_y_val / 20)*20, (max_y_val / 20)*20 + 20, BoundaryMode.FIXED);

        // Finally add support for panning the view:
        panZoom = PanZoom.attach(plot, PanZoom.Pan.BOTH,
                PanZoom.Zoom.STRETCH_BOTH, PanZoom.ZoomLimit.MIN_TICKS);

        plot.getRegistry().setEstimator(new ZoomEstimator());

        // Modify legend properties
        plot.getLegend().setSize(new Size(new SizeMetric(PixelUtils.dpToPix(45), SizeMode.ABSOLUTE), new SizeMetric(PixelUtils.dpToPix(125), SizeMode.ABSOLUTE)));
        // One column by three rows, filled row by row, so each window's legend entry sits on its
        // own line.
        plot.getLegend().setTableModel(new DynamicTableModel(1, 3, TableOrder.ROW_MAJOR));

        // Determine whether to show ads or not
        adHelper = new AdHelperFunction(getApplicationContext());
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

        plot.redraw();

        mAdView = (AdView) findViewById(R.id.adView);

        if (showAds) {
            // Make the ad visible
            mAdView.setVisibility(View.VISIBLE);

            // Create ad request.
            AdRequest adRequest;

            // Any consent value other than CONSENT_PERSONALIZED, not just an explicit refusal,
            // gets the non-personalized request.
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
