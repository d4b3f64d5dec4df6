/*
 * Reads the runs in three consecutive date windows ending today and plots each window as its own
 * point series of pace against distance. Only runs with both a pace and a distance are kept, and
 * both values are converted when the distance-unit preference is set. The axis bounds come from
 * the extremes over all three series, rounded outward, and then pan and zoom are attached.
 * Everything happens once in onCreate, which opens the run database, runs the three queries and
 * closes it before building the plot. It ends by showing or hiding the ad banner based on the ad
 * helper and the saved consent.
 */
package com.talritor.LogMyRunPro;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;

import androidx.appcompat.app.ActionBar;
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

/**
 * Plots pace against distance for the runs of the last three 4-week periods.
 */
public class PlotDistancePaceActivity extends AppCompatActivity {

	/**
	 * Target number of grid lines passed to StepModelFit for both axes.
	 */
	private static final int NUM_GRIDLINES = 5;
	private XYPlot plot;
	/**
	 * Holds the PanZoom handler attached to the plot once the bounds are fixed.
	 */
	private PanZoom panZoom;
	private AdView mAdView;
	protected DateDisplayHelper dateHelper;
	/**
	 * Left false when areAdsEnabled throws, so the banner is then hidden.
	 */
	boolean showAds;
	AdHelperFunction adHelper;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plot_xy_layout);
        // Configure the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // Show the Up button in the action bar.

        /// *** PREPARE THE GRAPH ***** //
        plot = (XYPlot) findViewById(R.id.plot);
        
        
        RunDBHelper runDb = new RunDBHelper(this);
		runDb.open();
		PreferenceHelper prefHelper = new PreferenceHelper(PlotDistancePaceActivity.this);
		dateHelper = new DateDisplayHelper(this);
		Time now = new Time();
		
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		int calMonth = cal.get(Calendar.MONTH) +1;
		int calYear = cal.get(Calendar.YEAR);
		int calDay = cal.get(Calendar.DATE);

		// Each boundary steps back 28 days and then one more, so the windows do not share an end
		// date. Relative to today the three ranges are -28 to 0, -57 to -29 and -86 to -58.
		cal.add(GregorianCalendar.DATE, -28);
		int thirdMonth = cal.get(Calendar.MONTH) +1;
		int thirdYear = cal.get(Calendar.YEAR);
		int thirdDay = cal.get(Calendar.DATE);
		cal.add(GregorianCalendar.DATE, -1);

		int secondMonth = cal.get(Calendar.MONTH) +1;
		int secondYear = cal.get(Calendar.YEAR);
		int secondDay = cal.get(Calendar.DATE);
		cal.add(GregorianCalendar.DATE, -28);

		int firstMonth = cal.get(Calendar.MONTH) +1;
		int firstYear = cal.get(Calendar.YEAR);
		int firstDay = cal.get(Calendar.DATE);
		cal.add(GregorianCalendar.DATE, -1);

		int oldestMonth = cal.get(Calendar.MONTH) +1;
		int oldestYear = cal.get(Calendar.YEAR);
		int oldestDay = cal.get(Calendar.DATE);
		cal.add(GregorianCalendar.DATE, -28);

		int secondOldestMonth = cal.get(Calendar.MONTH) +1;
		int secondOldestYear = cal.get(Calendar.YEAR);
		int secondOldestDay = cal.get(Calendar.DATE);
		
		String  date1, date2;
		date1 = dateHelper.GetFormattedDate(thirdYear, thirdMonth, thirdDay);
		date2 = dateHelper.GetFormattedDate(calYear, calMonth, calDay);
		// Newest window, from today minus 28 days to today. Column 6 is read as the pace and
		// column 4 as the distance.
		Cursor c = runDb.query_date(date1, date2);
		ArrayList<Integer> averagePaces = new ArrayList<Integer>();
		ArrayList<Float> averageDistance = new ArrayList<Float>();
		c.moveToFirst();
		while (!c.isAfterLast()){
			int pace = c.getInt(6);
			float dist = c.getFloat(4);
			// Runs with no pace or no distance are dropped, so every point has both coordinates.
			if ((pace > 0) && (dist > 0)){
				// When the preference is false the stored values are kept unchanged, and the axis
				// labels say mile.
				if (!prefHelper.getDistanceUnits()){
					averagePaces.add(pace);
					averageDistance.add(dist);
				} else {
					// When getDistanceUnits() is true, the pace is scaled by 0.621371 (e.g. 480
					// becomes 298) and the distance by 1.609344, to km.
					averagePaces.add(Math.round(pace*0.621371f));
					averageDistance.add(dist*1.609344f);
				}
			}
			c.moveToNext();
		}
		c.close();
		
		// Middle window, from today minus 57 days to today minus 29 days.
		date1 = dateHelper.GetFormattedDate(firstYear, firstMonth, firstDay);
		date2 = dateHelper.GetFormattedDate(secondYear, secondMonth, secondDay);
		Cursor c2 = runDb.query_date(date1, date2);
		ArrayList<Integer> averagePaces2 = new ArrayList<Integer>();
		ArrayList<Float> averageDistance2 = new ArrayList<Float>();
		c2.moveToFirst();
		while (!c2.isAfterLast()){
			int pace = c2.getInt(6);
			float dist = c2.getFloat(4);
			if ((pace > 0) && (dist > 0)){
				if (!prefHelper.getDistanceUnits()){
					averagePaces2.add(pace);
					averageDistance2.add(dist);
				} else {
					averagePaces2.add(Math.round(pace*0.621371f));
					averageDistance2.add(dist*1.609344f);
				}
			}
			c2.moveToNext();
		}
		c2.close();
		
		// Oldest window, from today minus 86 days to today minus 58 days, passed oldest date first
		// like the other queries.
		date1 = dateHelper.GetFormattedDate(secondOldestYear, secondOldestMonth, secondOldestDay);
		date2 = dateHelper.GetFormattedDate(oldestYear, oldestMonth, oldestDay);
		Cursor c3 = runDb.query_date(date1, date2);
		ArrayList<Integer> averagePaces3 = new ArrayList<Integer>();
		ArrayList<Float> averageDistance3 = new ArrayList<Float>();
		c3.moveToFirst();
		while (!c3.isAfterLast()){
			int pace = c3.getInt(6);
			float dist = c3.getFloat(4);
			if ((pace > 0) && (dist > 0)){
				if (!prefHelper.getDistanceUnits()){
					averagePaces3.add(pace);
					averageDistance3.add(dist);
				} else {
					averagePaces3.add(Math.round(pace*0.621371f));
					averageDistance3.add(dist*1.609344f);
				}
			}
			c3.moveToNext();
		}
		c3.close();
		
		// Closed only after all three queries, because they share this one connection.
		runDb.close();

        // Create a formatter to use for drawing a series using LineAndPointRenderer:
        XYSeries series1 =  new SimpleXYSeries(averageDistance,averagePaces, getString(R.string.last_4_weeks));
        XYSeries series2 =  new SimpleXYSeries(averageDistance2,averagePaces2, getString(R.string.last_5_8_weeks));
        XYSeries series3 =  new SimpleXYSeries(averageDistance3,averagePaces3, getString(R.string.last_9_12_weeks));
      
      	// Passing null for the line and fill colours leaves only the vertices drawn, so each
      	// series shows as a scatter of dots. The 10dp stroke width sets the dot size.
      	LineAndPointFormatter series1Format = new LineAndPointFormatter(
                null,Color.BLUE,null,null);
      	series1Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));
        LineAndPointFormatter series2Format = new LineAndPointFormatter(
                null,Color.MAGENTA,null,null);
        series2Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));
        LineAndPointFormatter series3Format = new LineAndPointFormatter(
                null,Color.RED,null,null);
        series3Format.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(10));
      
        plot.addSeries(series1, series1Format);
        plot.addSeries(series2, series2Format);
        plot.addSeries(series3, series3Format);
      
        // Show the left axis labels as minutes:seconds
        plot.setTitle("");
        // The pace value is taken as whole seconds; for example 485 is shown as 8:05.
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format() {
            @Override
            public StringBuffer format(Object value, StringBuffer buffer,
                    FieldPosition position) {
                int i = ((Number) value).intValue();
                buffer.append(i/60 + ":" + String.format("%02d", i%60));
                return buffer;
            }

			@Override
			public Object parseObject(String source, ParsePosition pos) {
				// Parsing is not supported
				return null;
			}
        });
        // Uses the same preference that chose the unit conversion, so the labels match the plotted
        // numbers.
        if (prefHelper.getDistanceUnits())
    		plot.setDomainLabel("Distance (km)");
    	else
    		plot.setDomainLabel("Distance (mile)");
        if (prefHelper.getDistanceUnits())
    		plot.setRangeLabel("Pace (min/km)");
    	else
    		plot.setRangeLabel("Pace (min/mile)");
        plot.setUserDomainOrigin(0);
        plot.setUserRangeOrigin(0);
        // Candidate step sizes; StepModelFit picks one that gives about NUM_GRIDLINES lines over
        // the current region. Range steps are in seconds of pace, and domain steps are in distance
        // units.
        double[] rangeModel = {1, 5, 15, 30, 60, 120, 240};
        double[] domainModel = {0.1, 1, 2, 5, 10, 20, 50};
        plot.setDomainStepModel(new StepModelFit(plot.getBounds().getxRegion(), domainModel, NUM_GRIDLINES));
        plot.setRangeStepModel(new StepModelFit(plot.getBounds().getyRegion(), rangeModel, NUM_GRIDLINES));
        // Only every second grid line gets a label on each axis.
        plot.getGraph().setLinesPerRangeLabel(2);
        plot.getGraph().setLinesPerDomainLabel(2);
        
        float hAxisMax, hAxisMin;
        
        int dAxisMax, dAxisMin;
        // hAxisMin/hAxisMax hold the distance extremes and dAxisMin/dAxisMax the pace extremes
        // over all three series; the starting values are replaced by the first point, and with no
        // point the minimums fall back to the maximums.
        hAxisMax = 0;
        hAxisMin = 300;
        dAxisMax = 0;
        dAxisMin = 2000;
        
        // Find the distance and pace min/max
        for (int i=0; i<averageDistance.size(); i++){
			if (averageDistance.get(i) > hAxisMax)
				hAxisMax = averageDistance.get(i);
			if (averageDistance.get(i) < hAxisMin)
				hAxisMin = averageDistance.get(i);
			if (averagePaces.get(i) > dAxisMax)
				dAxisMax = averagePaces.get(i);
			if (averagePaces.get(i) < dAxisMin)
				dAxisMin = averagePaces.get(i);
		}
        for (int i=0; i<averageDistance2.size(); i++){
			if (averageDistance2.get(i) > hAxisMax)
				hAxisMax = averageDistance2.get(i);
			if (averageDistance2.get(i) < hAxisMin)
				hAxisMin = averageDistance2.get(i);
			if (averagePaces2.get(i) > dAxisMax)
				dAxisMax = averagePaces2.get(i);
			if (averagePaces2.get(i) < dAxisMin)
				dAxisMin = averagePaces2.get(i);
		}
        for (int i=0; i<averageDistance3.size(); i++){
			if (averageDistance3.get(i) > hAxisMax)
				hAxisMax = averageDistance3.get(i);
			if (averageDistance3.get(i) < hAxisMin)
				hAxisMin = averageDistance3.get(i);
			if (averagePaces3.get(i) > dAxisMax)
				dAxisMax = averagePaces3.get(i);
			if (averagePaces3.get(i) < dAxisMin)
				dAxisMin = averagePaces3.get(i);
		}
        // With no points at all, the bounds below work out to -2 to 2 for distance and -120 to 120
        // for pace.
        if (hAxisMin > hAxisMax) {
            hAxisMin = hAxisMax;
            dAxisMin = dAxisMax;
        }
		
        // Rounds each distance bound outward to an even number and adds a margin of 2. For
        // example, a minimum of 3.1 gives floor(1.55)*2-2 = 0 and a maximum of 13.1 gives
        // ceil(6.55)*2+2 = 16.
        hAxisMin = (float) (Math.floor(hAxisMin/2)*2-2);
        hAxisMax = (float) (Math.ceil(hAxisMax/2)*2+2);
        // Integer division cuts each pace down to a multiple of 120 seconds, and then a margin of
        // 120 is added. For example, 485 becomes 480-120 = 360 (6:00) and 610 becomes 600+120 =
        // 720 (12:00).
        dAxisMin = 120*(dAxisMin/120) - 120;
        dAxisMax = 120*(dAxisMax/120) + 120;
        
        // FIXED bounds keep the plot from rescaling to the data itself.
        plot.setRangeBoundaries(dAxisMin, dAxisMax, BoundaryMode.FIXED);
        plot.setDomainBoundaries(hAxisMin, hAxisMax, BoundaryMode.FIXED);

        // Allows panning and stretch zooming on both axes, with zoom limited by the MIN_TICKS
        // limit.
        panZoom = PanZoom.attach(plot, PanZoom.Pan.BOTH, PanZoom.Zoom.STRETCH_BOTH, PanZoom.ZoomLimit.MIN_TICKS);

        // Replaces the registry's estimator with androidplot's ZoomEstimator for use with the
        // PanZoom handler.
        plot.getRegistry().setEstimator(new ZoomEstimator());
        
        // Explicit sizing for the legend
        plot.getLegend().setSize(new Size(new SizeMetric(PixelUtils.dpToPix(45), SizeMode.ABSOLUTE), new SizeMetric(PixelUtils.dpToPix(125), SizeMode.ABSOLUTE)));
        // One column and three rows give one legend row for each series, matching the tall and
        // narrow size set above.
        plot.getLegend().setTableModel(new DynamicTableModel(1, 3, TableOrder.ROW_MAJOR));
        
        // A NameNotFoundException from the check is only printed, and showAds keeps its default of
        // false.
        adHelper = new AdHelperFunction(getApplicationContext());
        try {
			if (adHelper.areAdsEnabled())
				showAds = true;
			else
				showAds = false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // Redraws after the series, formats and bounds are all set.
        plot.redraw();
        
        // Show ads if enabled
		mAdView = (AdView) this.findViewById(R.id.adView);
		if (showAds){
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest;
			// Any consent value other than CONSENT_PERSONALIZED requests non-personalized ads
			// through the "npa" network extra.
			if (prefHelper.getConsent() != PreferenceHelper.CONSENT_PERSONALIZED) {
			    Bundle extras = new Bundle();
			    extras.putString("npa", "1");
			    adRequest = new AdRequest.Builder()
			            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
			            .build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}
			mAdView.loadAd(adRequest);
		} else {
			// GONE rather than INVISIBLE, so the banner takes no layout space.
			mAdView.setVisibility(View.GONE);
		}
    }
}
