/*
 * Shows running statistics for one calendar year and lets a horizontal swipe step to the next or
 * previous year. The calendar field holds the selected year: onCreate sets it to now, and each
 * swipe moves it by one year before calling PopulateYear, which reruns all queries for that year
 * and rewrites the views. PopulateYear first reads every run type, then the year's runs for
 * totals, pace, longest run and weekly averages, then counts runs per type and rebuilds the
 * per-type rows. The ViewFlipper only animates; the figures shown come from PopulateYear.
 */
package com.talritor.LogMyRunPro;

import android.database.Cursor;
import android.os.Bundle;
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

public class AnnualSummaryActivity extends AppCompatActivity {
    /**
     * Selected year; only its YEAR field is used, for the heading and the query range.
     */
    GregorianCalendar calendar;
    /**
     * Touch-down position, kept from ACTION_DOWN to ACTION_UP to measure the swipe.
     */
    double downYValue;
    double downXValue;
    LinearLayout myRoot;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.annual_summary_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get ActionBar and set display options
        ActionBar actionBar = getSupportActionBar();

        // Set options for the ActionBar
        actionBar.setDisplayHomeAsUpEnabled(true);

        calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        PopulateYear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downXValue = ev.getX();
                downYValue = ev.getY();
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP: {
                double currentX = ev.getX();
                double currentY = ev.getY();

                // A positive deltaX means the finger moved left.
                double deltaX = downXValue - currentX;
                double deltaY = downYValue - currentY;
                int width = getWindowManager().getDefaultDisplay().getWidth();

                //finds if the swipe was big enough
                boolean fitsX = false;
                // A swipe counts only when the horizontal movement exceeds the vertical movement
                // and also a quarter of the display width, found by integer division. On a
                // 1080-pixel display it must exceed 270 pixels.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > width / 4) {
                        fitsX = true;
                    }
                }

                // Right to left swipe
                if (downXValue > currentX && fitsX) {
                    // control of the flipper
                    ViewFlipper vf = findViewById(R.id.ViewFlipper);
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                    vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
                    vf.showNext();
                    // Swiping right to left moves to the following year.
                    calendar.add(Calendar.YEAR, 1);

                    // Update year text to next year
                    PopulateYear();
                }

                // Left to right swipe
                if (downXValue < currentX && fitsX) {
                    // control of the flipper
                    ViewFlipper vf = findViewById(R.id.ViewFlipper);
                    vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                    vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                    vf.showPrevious();
                    calendar.add(Calendar.YEAR, -1);

                    // Update year text to previous year
                    PopulateYear();
                }

                // a handled horizontal swipe is not passed on to the child views
                if (fitsX == true) {
                    // Returning false without calling super means the children get no ACTION_UP,
                    // so a swipe that ends over a view does not also act as a tap on it.
                    return false;
                }
            }
        }
        // Other actions, and ACTION_UP events that are not swipes, go through normally.
        return super.dispatchTouchEvent(ev);
    }

    private void PopulateYear() {
        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy", Locale.US);
        String yearName = simpleformat.format(calendar.getTime());

        DistanceDisplayHelper distanceHelper = new DistanceDisplayHelper(this);

        RunTypeDBHelper rundatahelper = new RunTypeDBHelper(this);
        rundatahelper.open();
        Cursor cursor = rundatahelper.query_all();
        cursor.moveToFirst();

        // Parallel arrays indexed by run type position: tags holds the column 0 id used in the
        // per-type query, typename holds the column 1 label, and counter is filled later.
        int[] counter = new int[cursor.getCount()];
        int[] tags = new int[cursor.getCount()];
        String[] typename = new String[cursor.getCount()];
        int locCounter = 0;
        while (cursor.isAfterLast() == false) {
            counter[locCounter] = 0;
            tags[locCounter] = cursor.getInt(0);
            typename[locCounter] = cursor.getString(1);
            cursor.moveToNext();
            locCounter++;
        }
        cursor.close();
        rundatahelper.close();

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.setTimeInMillis(System.currentTimeMillis());

        TextView text = new TextView(this);
        text = findViewById(R.id.YearText);
        text.setText("Year " + yearName);

        // query the database for the runs of the selected year
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);

        RunDBHelper datahelper = new RunDBHelper(this);
        datahelper.open();

        // The range runs from January 1 to December 31 of the selected year.
        int currentYear = calendar.get(Calendar.YEAR);
        String startDate = dateHelper.GetFormattedDate(currentYear, 1, 1);
        String endDate = dateHelper.GetFormattedDate(currentYear, 12, 31);

        cursor = datahelper.query_date(startDate, endDate);
        cursor.moveToFirst();

        TextView runtext = findViewById(R.id.textNumRuns);
        runtext.setText("" + cursor.getCount());

        cursor.moveToFirst();
        double distance = 0;
        double recordDistance = 0;
        // Pace keeps its own distance and duration totals, separate from the overall distance, so
        // that runs without a positive duration add to neither.
        double paceDuration = 0;
        double paceDistance = 0;
        while (cursor.isAfterLast() == false) {
            distance += cursor.getFloat(4);

            if (cursor.getInt(5) > 0) {
                // only runs with a positive value in column 5 count towards the pace
                paceDistance += cursor.getFloat(4);
                paceDuration += cursor.getInt(5);
            }

            // The longest run is the largest single column 4 value; it stays 0 when the year has
            // no runs.
            if (cursor.getFloat(4) > recordDistance) {
                recordDistance = cursor.getFloat(4);
            }

            cursor.moveToNext();
        }

        TextView runMileageText = findViewById(R.id.textYearlyMileage);
        runMileageText.setText(distanceHelper.GetDistanceNumber(distance) + " " + distanceHelper.GetDistanceUnits());

        TextView paceTextView = findViewById(R.id.paceTextView);
        paceTextView.setText(distanceHelper.GetPaceNumber(paceDistance, (int) paceDuration) + " " + distanceHelper.GetPaceUnits());

        TextView longestRun = findViewById(R.id.textLongestRun);
        longestRun.setText(distanceHelper.GetDistanceNumber(recordDistance) + " " + distanceHelper.GetDistanceUnits());

        // now lets just calc weekly averages
        double avgRunsWeekly;

        // first get current day of year
        int dayOfYear;
        int selectedYear = calendar.get(Calendar.YEAR);
        // For the current year the averages divide by the days elapsed so far. For any other year,
        // past or future, they divide by that year's full length of 365 or 366 days.
        if (currentDate.get(Calendar.YEAR) == selectedYear) {
            dayOfYear = currentDate.get(Calendar.DAY_OF_YEAR);
        } else {
            dayOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        // Runs per day times 7. For example, 30 runs by day 70 gives 3.0 runs a week.
        avgRunsWeekly = cursor.getCount() / ((double) dayOfYear) * 7;

        // Rounds to two decimals: 3.14159 becomes 314.159, rint gives 314, and dividing gives
        // 3.14.
        avgRunsWeekly = Math.rint(avgRunsWeekly * 100) / 100.0;

        TextView avgText = findViewById(R.id.textAvgWeeklyRuns);
        avgText.setText("" + avgRunsWeekly);


        avgText = findViewById(R.id.textAvgWeeklyMileage);
        // Weekly distance uses the same day count and is formatted by the helper rather than
        // rounded here.
        avgText.setText(distanceHelper.GetDistanceNumber((distance / dayOfYear * 7)) + " " + distanceHelper.GetDistanceUnits());

        // now get all the individual run type information
        for (int i = 0; i < counter.length; i++) {
            // Each pass closes the previous cursor before replacing it, starting with the year
            // cursor. If there are no run types, the loop is skipped and the line after it closes
            // the year cursor instead.
            cursor.close();
            cursor = datahelper.query_date_run_type(startDate, endDate, tags[i]);
            counter[i] = cursor.getCount();
        }
        cursor.close();

        myRoot = (LinearLayout) findViewById(R.id.runCountLayout);

        // Clears the rows of the year shown before, so a swipe does not append a second set.
        myRoot.removeAllViewsInLayout();
        int numRunTypes = counter.length;
        for (int i = 0; i < numRunTypes; i++) {
            LinearLayout listRow = new LinearLayout(this);

            TextView myTextNumber = new TextView(this);
            TextView myTextRunType = new TextView(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            listRow.setLayoutParams(layoutParams);

            myTextRunType.setText("" + typename[i]);
            myTextRunType.setGravity(android.view.Gravity.LEFT);

            myTextNumber.setText("" + counter[i]);
            myTextNumber.setGravity(android.view.Gravity.RIGHT);
            TableLayout.LayoutParams layoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT, 1);
            myTextNumber.setLayoutParams(layoutParams2);

            // The type name and its count sit side by side.
            listRow.setOrientation(LinearLayout.HORIZONTAL);
            listRow.setPadding(5, 0, 25, 0);
            listRow.addView(myTextRunType);
            listRow.addView(myTextNumber);

            myRoot.addView(listRow);
        }

        // The helper stays open until here because the per-type queries reuse it.
        datahelper.close();
    }


}
