/*
 * Shows a Monday-to-Sunday summary of logged runs, one week at a time, and a horizontal swipe
 * moves back or forward by a week. The field display_millis is the shared position: onCreate sets
 * it to today at noon, dispatchTouchEvent shifts it by seven days, and PopulateWeek reads it. From
 * it PopulateWeek works out the week's dates, queries the run and run-type databases, fills the
 * totals and rebuilds the RecyclerView adapter with one row per day. onResume calls PopulateWeek
 * every time the screen returns, then loads or hides the banner ad according to the flag set in
 * onCreate.
 */
package com.talritor.LogMyRunPro;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WeeklySummaryActivity extends AppCompatActivity {

	/**
	 * Touch-down position, stored on ACTION_DOWN and compared on ACTION_UP to measure the swipe.
	 */
	double downXValue;
	double downYValue;
	
	ArrayList<String> day_array;
	ArrayList<String> date_array;
	
	/**
	 * Weekly totals, reset and recomputed on every PopulateWeek call. The timed fields count only
	 * runs with a duration above zero, so untimed runs don't lower the pace.
	 */
	int l_weeklyRuns = 0;
	double l_weeklyMileage = 0.0;
	double l_weeklyTimedMileage = 0.0;
	int l_weeklyTime = 0;
	
	/**
	 * Parallel lists read from the run-type table. The title at index i belongs to the key at
	 * index i, and the row holder relies on this to turn a run's type key into text.
	 */
	ArrayList<String> runTypeTitles;
	ArrayList<Integer> runTypeKeys;

	/**
	 * One list of runs per weekday, index 0 for Monday through 6 for Sunday, matching day_array
	 * and date_array.
	 */
	ArrayList<ArrayList<RunData>> dailyRunDataArray;

	/**
	 * Any instant inside the week being shown. PopulateWeek uses only its weekday and whole-day
	 * offsets from it.
	 */
	long display_millis;
	
	private AdView mAdView;
	/**
	 * Stays false if the ad check throws, so ads are hidden in that case.
	 */
	private boolean showAds = false;
	private AdHelperFunction adHelper;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.weeklysummary_new);
		// The first week shown is the one containing the current time, held at noon so that
		// steps of whole days never cross midnight when the clocks change.
		display_millis = System.currentTimeMillis();
		GregorianCalendar noon = new GregorianCalendar();
		noon.setTimeInMillis(display_millis);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		display_millis = noon.getTimeInMillis();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Fixed Monday-first order. It must match the Monday start computed in PopulateWeek and
		// the order of date_array.
		day_array = new ArrayList<String>();
		day_array.add(new String("Monday"));
		day_array.add(new String("Tuesday"));
		day_array.add(new String("Wednesday"));
		day_array.add(new String("Thursday"));
		day_array.add(new String("Friday"));
		day_array.add(new String("Saturday"));
		day_array.add(new String("Sunday"));
		
		adHelper = new AdHelperFunction(getApplicationContext());
		
		try {
			if(adHelper.areAdsEnabled()){
		    	showAds = true;
		    } else {
		    	showAds = false;
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onResume(){
		super.onResume();

		// Runs on every resume, not only the first, so the week is re-read from the database after
		// the user returns from the edit screen.
		PopulateWeek();
		
		mAdView = findViewById(R.id.adView);
		if (showAds){
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Intercepts touches for the whole screen so week swipes are detected before any child sees
	 * them. ACTION_DOWN only records the start point and still passes through. On ACTION_UP a
	 * swipe counts when its horizontal travel beats both the vertical travel and a quarter of the
	 * screen width: on a 1080-pixel display that is 270 pixels, so a 300-pixel sideways drag with
	 * 40 pixels of drift qualifies. A counted swipe returns false without calling super, so
	 * children never receive that up event; any other event goes through the normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent touchevent) {
		boolean consumed = false;
		switch (touchevent.getAction()) {

		// when user first touches the screen we get x and y coordinate
		case MotionEvent.ACTION_DOWN:
		{
			downXValue = touchevent.getX();
			downYValue = touchevent.getY();
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			consumed = true;
			double currentX = touchevent.getX();
			double currentY = touchevent.getY();

			double xDiff = downXValue - currentX;
			double yDiff = downYValue - currentY;
			
            int swipeMinThreshold = getWindowManager().getDefaultDisplay().getWidth()/4;

			// horizontal swipe longer than a quarter of the screen width
			if (Math.abs(xDiff) > Math.abs(yDiff)
					&& Math.abs(xDiff) > swipeMinThreshold) 
			{
                consumed = true;
            } 
			else
			{
				consumed = false;
			}
			
			// Finger moved right: show the previous week by stepping display_millis back seven
			// days and repopulating. Whole-week steps keep the same weekday.
			if (downXValue < currentX){
				if (consumed) {
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

					flipper.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_right_out));
					flipper.showPrevious();
					display_millis -= 7L * 24L * 60L * 60L * 1000L;
					PopulateWeek();	
				}
			}
			
			// Finger moved left: the mirror case, stepping seven days forward.
			if (downXValue > currentX) {
				if (consumed) {
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
					flipper.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.push_left_out));
					flipper.showNext();
					display_millis += 7L * 24L * 60L * 60L * 1000L;
					
					PopulateWeek();					
				}
				
			}
			break;
		}
		}
		if (consumed == true) {
			return false;
		} else {
			return super.dispatchTouchEvent(touchevent);
		}
	}
	
	/**
	 * Everything is rebuilt from scratch in a fixed order. Dates come first, because the date
	 * strings also serve as query bounds. Then come the weekly cursor, one query per day and the
	 * run types, and the adapter is built last from those lists.
	 */
	private void PopulateWeek(){
		/**
		 * Populates all UI elements on the weekly summary page for the week containing display_millis.
		 * At the bottom, it sets up the recycler view adapter, which shows one row per day of the week.
		 */
		
		DistanceDisplayHelper distanceDisplayHelper = new DistanceDisplayHelper(this);
		DateDisplayHelper dateDisplayHelper = new DateDisplayHelper(this);
		
		GregorianCalendar gregCal = new GregorianCalendar();
		
		long beginning_millis = 0L;
		long ending_millis = 0L;

		gregCal.setTimeInMillis(display_millis);
		
		// This is just tricky algebra determining some boundaries around an arbitrary date
		// that begin and end on Monday and Sunday, respectively.
		int day_of_week = gregCal.get(Calendar.DAY_OF_WEEK);
		
		// Each branch moves back to the Monday of the same week and spans six more days, giving
		// Monday through Sunday. Calendar treats Sunday as the first day, but here Sunday ends the
		// week. For a Wednesday at noon, beginning is two days earlier (Monday noon) and ending is
		// six days after that (Sunday noon). The final else covers Saturday, which is five days
		// after Monday.
		if (day_of_week == Calendar.SUNDAY)
		{
			ending_millis = display_millis;
			beginning_millis = ending_millis - (6L * 24L * 60L *60L * 1000L); 	
		}
		else if (day_of_week == Calendar.MONDAY)
		{
			beginning_millis = display_millis;
			ending_millis = beginning_millis + (6L * 24L * 60L *60L * 1000L); 	
		}
		else if (day_of_week == Calendar.TUESDAY)
		{
			beginning_millis = display_millis - (24L * 60L *60L * 1000L);
			ending_millis = beginning_millis + (6L * 24L * 60L *60L * 1000L); 	
		}
		else if (day_of_week == Calendar.WEDNESDAY)
		{
			beginning_millis = display_millis - (2L * 24L * 60L *60L * 1000L);
			ending_millis = beginning_millis + (6L * 24L * 60L *60L * 1000L); 	
		}
		else if (day_of_week == Calendar.THURSDAY)
		{
			beginning_millis = display_millis - (3L * 24L * 60L *60L * 1000L);
			ending_millis = beginning_millis + (6L * 24L * 60L *60L * 1000L); 	
		}
		else if (day_of_week == Calendar.FRIDAY)
		{
			beginning_millis = display_millis - (4L * 24L * 60L *60L * 1000L);
			ending_millis = beginning_millis + (6L * 24L * 60L *60L * 1000L); 	
		}
		else
		{
			beginning_millis = display_millis - (5L * 24L * 60L *60L * 1000L);
			ending_millis = beginning_millis + (6L * 24L * 60L *60L * 1000L); 	
		}
		
		Time my_date = new Time();
		my_date.set(beginning_millis);
		String DateString = dateDisplayHelper.GetFormattedDate(my_date);
		my_date.format("%m/%d/%Y");
		my_date.set(ending_millis);
		DateString += " - " + dateDisplayHelper.GetFormattedDate(my_date);
		
		
		TextView tv = new TextView(this);
		tv = (TextView)findViewById(R.id.DateRangeText);
		tv.setText(DateString);

		// Seven formatted dates, Monday first, one per row. Entries 0 and 6 also bound the weekly
		// query, so runs are matched by the same date strings that DateDisplayHelper produces.
		date_array = new ArrayList<String>();
			
		my_date.set(beginning_millis);
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		my_date.set(beginning_millis + (1L * 24L * 60L *60L * 1000L));
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		my_date.set(beginning_millis + (2L * 24L * 60L *60L * 1000L));
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		my_date.set(beginning_millis + (3L * 24L * 60L *60L * 1000L));
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		my_date.set(beginning_millis + (4L * 24L * 60L *60L * 1000L));
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		my_date.set(beginning_millis + (5L * 24L * 60L *60L * 1000L));
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		my_date.set(beginning_millis + (6L * 24L * 60L *60L * 1000L));
		date_array.add(dateDisplayHelper.GetFormattedDate(my_date));
		
		RunDBHelper runDbHelper = new RunDBHelper(this);

		runDbHelper.open();
		
		// Totals for the whole week
        l_weeklyRuns = 0;
        l_weeklyMileage = 0.0;
        l_weeklyTimedMileage = 0.0;
        l_weeklyTime = 0;

        Button creation_button = new Button(this);
        // One query over the whole week gives the run count and the sums. Column 4 is read as the
        // distance and column 5 as the duration, as ReturnRunDataArrayFromCursor maps them.
        Cursor l_cursor = runDbHelper.query_date(date_array.get(0), date_array.get(6));
        if (l_cursor.getCount() != 0){
            l_weeklyRuns = l_cursor.getCount();
            l_cursor.moveToFirst();
            while ( !(l_cursor.isAfterLast()) ){
                l_weeklyMileage += l_cursor.getFloat(4);

                // Only runs with a duration above zero feed the pace. For example, an untimed 5.0
                // run and a 3.0 run of 1500 give mileage 8.0, but the pace is computed from 3.0
                // and 1500.
                if(l_cursor.getInt(5) > 0){
                    l_weeklyTimedMileage += l_cursor.getFloat(4);
                    l_weeklyTime += l_cursor.getInt(5);
                }
                l_cursor.moveToNext();
            }
        }



        dailyRunDataArray = new ArrayList<ArrayList<RunData>>();
		// Reuses l_cursor for the seven per-day queries and closes the previous cursor before each
		// one. The weekly cursor is released on the first pass, and the Sunday cursor is the one
		// closed after the totals are shown.
		for (int l_y=0; l_y <= 6; l_y++){
			l_cursor.close();
			l_cursor = runDbHelper.query_date(date_array.get(l_y), date_array.get(l_y));
			dailyRunDataArray.add(ReturnRunDataArrayFromCursor(l_cursor));
		}

        RunTypeDBHelper runTypeDBHelper = new RunTypeDBHelper(this);

        runTypeDBHelper.open();

        // Read before the adapter is made, because the rows need the titles to name each run's
        // type.
        Cursor l_typeCursor = runTypeDBHelper.query_all();
        l_typeCursor.moveToFirst();

        runTypeTitles = new ArrayList<String>();
        runTypeKeys = new ArrayList<Integer>();

        while (!(l_typeCursor.isAfterLast())){
            runTypeTitles.add(l_typeCursor.getString(1));
            runTypeKeys.add(l_typeCursor.getInt(0));
            l_typeCursor.moveToNext();
        }
        l_typeCursor.close();
        runTypeDBHelper.close();


        TextView distance_text = findViewById(R.id.distanceTextView);
        distance_text.setText(distanceDisplayHelper.GetDistanceNumber(l_weeklyMileage) +
                " " + distanceDisplayHelper.GetDistanceUnits());

        TextView pace_text = findViewById(R.id.paceTextView);
        pace_text.setText(distanceDisplayHelper.GetPaceNumber(l_weeklyTimedMileage, l_weeklyTime) +
        " " + distanceDisplayHelper.GetPaceUnits());

        TextView num_runs = findViewById(R.id.text_num_runs);
        num_runs.setText("" + l_weeklyRuns);

		l_cursor.close();
		runDbHelper.close();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // A new adapter is set on every repopulate, so each swipe or resume replaces all seven
        // rows.
        WeeklySummaryListAdapter listViewAdapter = new WeeklySummaryListAdapter(day_array, date_array,
                dailyRunDataArray, runTypeTitles, runTypeKeys, R.id.recyclerView, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listViewAdapter);
	}

    /**
     * Turns every row of a run cursor into a RunData, in cursor order, using fixed column
     * positions. An empty cursor gives an empty list, which the row holder shows as no runs
     * logged.
     */
    private ArrayList<RunData> ReturnRunDataArrayFromCursor( Cursor cursor ){
        ArrayList<RunData> temp_runDataArray = new ArrayList<RunData> ();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!(cursor.isAfterLast())) {
                RunData temp_rd = new RunData();
                temp_rd.setRunID(cursor.getInt(0));
                temp_rd.setDate(cursor.getString(1));
                temp_rd.setRunHour(cursor.getInt(2));
                temp_rd.setType(cursor.getInt(3));
                temp_rd.setDistance(cursor.getDouble(4));
                temp_rd.setDuration(cursor.getInt(5));
                temp_rd.setPace(cursor.getInt(6));
                temp_rd.setNotes(cursor.getString(7));
                temp_rd.setShoes(cursor.getInt(8));
                temp_rd.setHeartRate(cursor.getInt(9));
                temp_rd.setRating(cursor.getDouble(11));
                temp_runDataArray.add(temp_rd);
                cursor.moveToNext();
            }
        }

        return temp_runDataArray;
    }
}
