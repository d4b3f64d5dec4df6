package com.talritor.LogMyRunPro;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Shows totals, pace, weekly averages and per-run-type counts for one month; a horizontal swipe
 * anywhere on the screen moves to the previous or next month.
 */
public class MonthlySummaryActivity extends AppCompatActivity {

	GregorianCalendar calendar;
	double downXValue, downYValue;
	LinearLayout myRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_summary_new);
		// Handle view resources
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Initialize variable
		calendar = new GregorianCalendar();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Set the currently viewed, "current" monthly summary
		PopulateMonth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only an ACTION_UP that completes a qualifying swipe sets this, and that event is then
		// kept from the child views.
		boolean horizontal = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			downYValue = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Get y change
			double currentY = event.getY();
			// Get x change
			double currentX = event.getX();
			double horizontalDif = (downXValue - currentX);
			double verticalDif = (downYValue - currentY);
			// Get the width of the screen
			Display display = getWindowManager().getDefaultDisplay();
			// Integer division sets the swipe threshold, e.g. a width of 1080 gives 270 pixels.
			int width = display.getWidth();
			// Register a swipe if more than 1/4 of the screen
			// Also prevent vertical swipes from triggering a change
			horizontal = (Math.abs(horizontalDif) > Math.abs(verticalDif))
					&& (Math.abs(horizontalDif) > width / 4);
			// A finger moving left to right goes back a month; the calendar is changed before
			// PopulateMonth reads it.
			if (downXValue < currentX && horizontal) {
				// Change ViewFlipper animations
				ViewFlipper f = (ViewFlipper) findViewById(R.id.viewFlipper1);
				f.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				f.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				f.showPrevious();
				calendar.add(Calendar.MONTH, -1);
				PopulateMonth();
			}
			if (downXValue > currentX && horizontal) {
				// Change ViewFlipper animations
				ViewFlipper f = (ViewFlipper) findViewById(R.id.viewFlipper1);
				f.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				f.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				f.showNext();
				calendar.add(Calendar.MONTH, 1);
				PopulateMonth();
			}
			break;
		}
		// Returning false without calling super stops the swipe's ACTION_UP from reaching child
		// views as a tap.
		if (horizontal)
			return false;

		return super.dispatchTouchEvent(event);

	}

	/**
	 * Rebuilds every field for the month held in calendar; it is run again after each swipe.
	 */
	private void PopulateMonth() {
		// Get the month and year from the calendar
		SimpleDateFormat dateDisplay = new SimpleDateFormat("MMMM yyyy", Locale.US);
		String monthAndYear = dateDisplay.format(calendar.getTime());
		// Get the actual current month, to disregard future days in calculations
		GregorianCalendar currentCalendar = new GregorianCalendar();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		DistanceDisplayHelper distanceHelper = new DistanceDisplayHelper(this);

		// Get run type variables
		RunTypeDBHelper runTypeDb = new RunTypeDBHelper(this);
		runTypeDb.open();
		Cursor runTypeCursor = runTypeDb.query_all();
		runTypeCursor.moveToFirst();
		// The three arrays share indexes: column 0 gives the run type id and column 1 its name, in
		// cursor order.
		int[] runCountArray = new int[runTypeCursor.getCount()];
		int[] runIdArray = new int[runTypeCursor.getCount()];
		String[] runNamesArray = new String[runTypeCursor.getCount()];
		int k = 0;
		while (!runTypeCursor.isAfterLast()) {
			runCountArray[k] = 0;
			runIdArray[k] = runTypeCursor.getInt(0);
			runNamesArray[k] = runTypeCursor.getString(1);
			runTypeCursor.moveToNext();
			k++;
		}
		// The cursor values are copied into the arrays before the helper is closed.
		runTypeCursor.close();
		runTypeDb.close();

		// Declare and define generic TextView for use in creating/inserting layers
		TextView tv = new TextView(this);

		// Set the responsive parts of the interface
		tv = (TextView) findViewById(R.id.MonthText);
		tv.setText(monthAndYear);

		// Get the bulk of the data
		DateDisplayHelper dateHelper = new DateDisplayHelper(this);
		RunDBHelper runDb = new RunDBHelper(this);
		runDb.open();
		// Calendar.MONTH is zero-based, so one is added before formatting the date.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		String targetDay1 = dateHelper.GetFormattedDate(year, month, 1);
		// Day 31 is used as the upper bound for every month, whatever its length.
		String targetDay2 = dateHelper.GetFormattedDate(year, month, 31);
		Cursor monthCursor = runDb.query_date(targetDay1, targetDay2);
		// Total runs text
		tv = (TextView) findViewById(R.id.textNumRuns);
		tv.setText("" + monthCursor.getCount());
		// Total mileage text
		monthCursor.moveToFirst();
		double monthTotal = 0;
		double longestRun = 0;
		double runWithTimesDuration = 0;
		double runWithTimesMileage = 0;
		while (!monthCursor.isAfterLast()) {
			monthTotal += monthCursor.getFloat(4);
			// Only rows with a positive column 5 count toward pace, so untimed runs don't change
			// it.
			if (monthCursor.getInt(5) > 0) {
				runWithTimesMileage += monthCursor.getFloat(4);
				runWithTimesDuration += monthCursor.getInt(5);
			}
			if (monthCursor.getFloat(4) > longestRun) {
				longestRun = monthCursor.getFloat(4);
			}
			monthCursor.moveToNext();
		}
		tv = (TextView) findViewById(R.id.textMonthlyMileage);
		tv.setText(distanceHelper.GetDistanceNumber(monthTotal) + " " + distanceHelper.GetDistanceUnits());
		// ******** MILEAGE PACE
		tv = (TextView) findViewById(R.id.paceTextView);
		tv.setText(distanceHelper.GetPaceNumber(runWithTimesMileage, (int) runWithTimesDuration) + " "
				+ distanceHelper.GetPaceUnits());
		// ******** LONGEST RUN
		tv = (TextView) findViewById(R.id.textLongestRun);
		tv.setText(distanceHelper.GetDistanceNumber(longestRun) + " " + distanceHelper.GetDistanceUnits());
		calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// If the viewed month is the same month at the time of viewing, use the current day
		// as the counter (prevent future days from factoring into the total)
		int daysInPeriod;
		if ((currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
				&& (currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {
			// For the month being lived in, only days up to today count; e.g. 12 runs
			// by day 14 give 12 / 14 * 7 = 6.0 runs a week.
			daysInPeriod = currentCalendar.get(Calendar.DAY_OF_MONTH);
		} else {
			daysInPeriod = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		double dayDivisor = daysInPeriod;
		tv = (TextView) findViewById(R.id.textAvgWeeklyRuns);
		// Multiplying by 100, rounding with rint and dividing by 100 keeps two decimals; 12 runs
		// in a 30-day month show 2.8.
		tv.setText("" + Math.rint(((monthCursor.getCount() / dayDivisor * 7d) * 100d)) / 100d);
		// ******** AVERAGE WEEKLY MILEAGE
		tv = (TextView) findViewById(R.id.textAvgWeeklyMileage);
		tv.setText(distanceHelper.GetDistanceNumber(monthTotal / dayDivisor * 7d) + " "
				+ distanceHelper.GetDistanceUnits());
		// ******** RUN COUNT PER RUN TYPE
		for (int i = 0; i < runCountArray.length; i++) {
			// One extra query per run type; each count replaces the zero set earlier.
			monthCursor.close();
			monthCursor = runDb.query_date_run_type(targetDay1, targetDay2, runIdArray[i]);
			runCountArray[i] = monthCursor.getCount();
		}
		monthCursor.close();
		// Data load complete
		myRoot = (LinearLayout) findViewById(R.id.runCountLayout);
		// Rows from the previously shown month are cleared first, or they would pile up with each
		// swipe.
		myRoot.removeAllViewsInLayout();
		for (int i = 0; i < runCountArray.length; i++) {
			LinearLayout ll = new LinearLayout(this);
			TextView tv1 = new TextView(this);
			TextView tv2 = new TextView(this);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(params);
			tv1.setText("" + runNamesArray[i]);
			tv1.setGravity(Gravity.LEFT);
			tv2.setText("" + runCountArray[i]);
			tv2.setGravity(Gravity.RIGHT);
			// A weight of 1 makes the count fill the rest of the row, so right gravity puts it at
			// the right edge.
			tv2.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(5, 0, 25, 0);
			ll.addView(tv1);
			ll.addView(tv2);
			myRoot.addView(ll);
		}
		// runDb stays open until the per-type queries above are done.
		runDb.close();
	}
}
