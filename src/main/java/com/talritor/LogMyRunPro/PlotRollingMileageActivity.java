/*
 * Plots a four-week rolling average of weekly running distance over roughly the last year.
 * onCreate queries runs for a window ending on the coming Sunday and sums each run's distance into
 * seven-day buckets whose start dates are kept in run_dates. It then smooths those sums with a
 * trailing average and hands the result to an XYPlot whose x axis is the bucket index. The
 * bottom-axis label formatter reads run_dates to turn each index back into a date, so that list
 * must stay aligned with the plotted series.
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

public class PlotRollingMileageActivity extends AppCompatActivity {
	
	
    private XYPlot plot;

    private PanZoom panZoom;
    /**
     * Target number of grid lines passed to both StepModelFit step models.
     */
    private static final int NUM_GRIDLINES = 5;
    protected DateDisplayHelper dateHelper;
    
    /**
     * Start date of each weekly bucket, at midnight and seven days apart; index i here is x value
     * i on the plot and index i in weekly_miles and weekly_avg.
     */
    private List<GregorianCalendar> run_dates;
    
	private AdView mAdView;
	boolean showAds;
	AdHelperFunction adHelper;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plot_xy_layout);

		// Action Bar ---------------------------------------------------------------------------
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// --------------------------------------------------------------------------------------
		
        plot = (XYPlot) findViewById(R.id.plot);

        RunDBHelper dbHelper;
		dbHelper = new RunDBHelper(this);
		dbHelper.open();
		PreferenceHelper pref = new PreferenceHelper(this);
		dateHelper = new DateDisplayHelper(this);
		

		// weekly distance over the last 377 days
        Time today = new Time();
		Calendar start = GregorianCalendar.getInstance();
		start.setTime(new Date());

        // advance to the end of the week (Sunday)
		switch (start.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				start.add(Calendar.DATE, 6);
				break;
			case Calendar.TUESDAY:
				start.add(Calendar.DATE, 5);
				break;
			case Calendar.WEDNESDAY:
				start.add(Calendar.DATE, 4);
				break;
			case Calendar.THURSDAY:
				start.add(Calendar.DATE, 3);
				break;
			case Calendar.FRIDAY:
				start.add(Calendar.DATE, 2);
				break;
			case Calendar.SATURDAY:
				start.add(Calendar.DATE, 1);
				break;
		}
        
		int finish_mon = start.get(Calendar.MONTH)+1;
		int finish_day = start.get(Calendar.DAY_OF_MONTH);
		int finish_year = start.get(Calendar.YEAR);

		// Going back 377 days from that Sunday lands on a Monday, since 378 days is exactly 54
		// weeks, so every bucket built below runs Monday through Sunday.
		start.add(Calendar.DATE, -377);
		
		int start_mon = start.get(Calendar.MONTH)+1;
		int start_day = start.get(Calendar.DAY_OF_MONTH);
		int start_year = start.get(Calendar.YEAR);

		
		    	
		Cursor cursor = dbHelper.query_date(dateHelper.GetFormattedDate(start_year, start_mon, start_day),
				dateHelper.GetFormattedDate(finish_year, finish_mon, finish_day));

		run_dates = new ArrayList<GregorianCalendar>();
		GregorianCalendar temp_run_date = new GregorianCalendar(start_year, start_mon-1, start_day);
		GregorianCalendar finish_date = new GregorianCalendar(finish_year, finish_mon-1, finish_day);
		// Stepping seven days from start while still before finish yields 54 entries, at offsets 0
		// through 371 days; the last one is the Monday of the current week.
		while (temp_run_date.before(finish_date)){
			run_dates.add(new GregorianCalendar(temp_run_date.get(Calendar.YEAR), temp_run_date.get(Calendar.MONTH), temp_run_date.get(Calendar.DAY_OF_MONTH)));
			temp_run_date.add(Calendar.DATE, 7);
		}

		ArrayList<Float> weekly_miles = new ArrayList<Float>();
		for (int i=0; i<run_dates.size(); i++){
			weekly_miles.add(0f);
		}
		
		GregorianCalendar date_check = new GregorianCalendar();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			float plot_val;
			String date_str = cursor.getString(1);
			// When getDistanceUnits() is true the stored value is multiplied by 1.609344, the
			// kilometres-per-mile factor; otherwise it is plotted as stored.
			if (pref.getDistanceUnits() == false){
				plot_val = cursor.getFloat(4);
			} else{
				plot_val = (float) (cursor.getFloat(4) * 1.609344);
			}
			// The date is read by fixed offsets 0, 5 and 8, so column 1 must hold a four-digit
			// year, two-digit month and two-digit day in those places, or substring or parseInt
			// throws.
			int year = Integer.parseInt(date_str.substring(0, 4));
			int month = Integer.parseInt(date_str.substring(5, 7));
			int day = Integer.parseInt(date_str.substring(8, 10));

			date_check.set(year, month-1, day);
			
			// find the week the run belongs to
			int which_week = 0;
			// Scans for the first bucket i with run_dates[i] <= date_check < run_dates[i+1]; once
			// i reaches the last index the scan stops, so the final bucket also takes any date no
			// earlier bucket matched.
			while ((!(date_check.after(run_dates.get(which_week)) || date_check.equals(run_dates.get(which_week))) || 
					(!date_check.before(run_dates.get(which_week+1))))){
				which_week++;
				if (which_week==(run_dates.size()-1) ){
					break;
				}
			}
			weekly_miles.set(which_week, (weekly_miles.get(which_week) + plot_val));
			
			
			cursor.moveToNext();			
		}
		cursor.close();
		dbHelper.close();
		
		// weekly_avg[i] is the mean of weekly_miles over weeks max(0, i-3) through i, so the first
		// three points average fewer weeks; sums 10, 20, 30, 40, 50 give 10, 15, 20, 25, 35.
		ArrayList<Float> weekly_avg = new ArrayList<Float>();
		for (int i=0; i<run_dates.size(); i++){
			weekly_avg.add(0f);
		}
		
		for (int i=0; i<weekly_avg.size(); i++){
			if (i==0){
				weekly_avg.set(i, weekly_miles.get(i));
			}
			if (i==1){
				weekly_avg.set(i, (weekly_miles.get(i) + weekly_miles.get(i-1))/2);
			}
			if (i==2){
				weekly_avg.set(i, (weekly_miles.get(i) + weekly_miles.get(i-1) + weekly_miles.get(i-2))/3);
			}
			if (i>=3){
				weekly_avg.set(i, (weekly_miles.get(i) + weekly_miles.get(i-1) + weekly_miles.get(i-2) + weekly_miles.get(i-3))/4);
			}
		}
		
		
		// Y_VALS_ONLY makes each point's x value its list index, which the label formatter below
		// maps back into run_dates.
		SimpleXYSeries series2 = new SimpleXYSeries(weekly_avg, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Distance");		
		LineAndPointFormatter seriesFormat2=new LineAndPointFormatter(Color.BLUE, Color.BLUE, null, null);
    	plot.addSeries(series2,seriesFormat2);

        plot.setTitle("");

		plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
	        @Override
	        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
	            // The axis value is truncated to an int and used directly as an index into
	            // run_dates.
	            int i = ((Number) obj).intValue();

				int year = run_dates.get(i).get(Calendar.YEAR);
				int mon = run_dates.get(i).get(Calendar.MONTH)+1;
				int day = run_dates.get(i).get(Calendar.DAY_OF_MONTH);
				
				toAppendTo.append(dateHelper.GetFormattedDate(year, mon, day));
	            return toAppendTo;
	        }
	        @Override
	        public Object parseObject(String source, ParsePosition pos) {
	            return null;
	        }
	    });
        plot.setDomainLabel("");

        plot.setRangeLabel("4 Week Rolling Average Mileage");

        plot.setUserDomainOrigin(0);
        plot.setUserRangeOrigin(0);

        plot.getLegend().setVisible(false);
        double[] stepInt2 = {1, 5, 10, 20};
        double[] stepInt = {0.1, 1, 5, 10, 20};
        
        plot.setDomainStepModel(new StepModelFit(plot.getBounds().getxRegion(), stepInt2, NUM_GRIDLINES));
        plot.setRangeStepModel(new StepModelFit(plot.getBounds().getyRegion(), stepInt, NUM_GRIDLINES));

        plot.getGraph().setLinesPerRangeLabel(2);
        plot.getGraph().setLinesPerDomainLabel(2);

        // The largest average becomes the upper y limit of the pan and zoom area.
        float max_weekly_avg = 0f;
        for (int j=0; j<weekly_avg.size(); j++){
        	if (weekly_avg.get(j) > max_weekly_avg){
        		max_weekly_avg = weekly_avg.get(j);
        	}
        }

        
        
        // Lets the user pan and stretch-zoom along both axes, held within the outer limits set
        // next.
        panZoom = PanZoom.attach(plot, PanZoom.Pan.BOTH, PanZoom.Zoom.STRETCH_BOTH, PanZoom.ZoomLimit.MIN_TICKS);

        // Set the boundaries for scrolling
        plot.getOuterLimits().set(0, run_dates.size()-1, 0, max_weekly_avg);
        
        plot.getRegistry().setEstimator(new ZoomEstimator());
        
        // Get the ads that should be showing
		adHelper = new AdHelperFunction(getApplicationContext());

		// If the package lookup throws, showAds keeps its default of false and the ad view is
		// hidden below.
		try {
			if (adHelper.areAdsEnabled()){
				showAds = true;
			}else{
				showAds = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}    
	    
	    plot.redraw();
	    
		// -----------------------------------------------------------------------------------------
		mAdView = (AdView) findViewById(R.id.adView);

		if (showAds){
			mAdView.setVisibility(View.VISIBLE);

			AdRequest adRequest;
			// Check if we should use personalized ads
			int consentValue = pref.getConsent();
			// Any consent value other than CONSENT_PERSONALIZED requests non-personalized ads by
			// passing npa=1 to the AdMob adapter.
			if (consentValue != PreferenceHelper.CONSENT_PERSONALIZED) {
				// Set up non-personalized ads bundle
				Bundle extras = new Bundle();
			    extras.putString("npa", "1");
			    adRequest = new AdRequest.Builder()
				         .addNetworkExtrasBundle(AdMobAdapter.class, extras)
				         .build();
			}else{
				adRequest = new AdRequest.Builder().build();
			}
			
			mAdView.loadAd(adRequest);
		}else{
			mAdView.setVisibility(View.GONE);
		}
		
    }
	
}
