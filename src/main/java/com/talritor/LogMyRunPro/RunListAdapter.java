/*
 * Turns the parallel run arrays from RunListActivity into list rows, where the same index in every
 * array describes one run. getCount comes from runIDs, so every array must be at least that long.
 * getView reuses a recycled row or inflates run_summary_row, then fills in the date, type,
 * distance, pace, notes, heart rate and rating. DateDisplayHelper and DistanceDisplayHelper do the
 * formatting.
 */
package com.talritor.LogMyRunPro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RunListAdapter extends BaseAdapter {
	 
	/**
	 * The constructor stores the array references it is given, and the activity creates a new
	 * adapter whenever it rebuilds the arrays.
	 */
	private int[] runIDs;
	private String[] runDates;
	private int[] runHours;
	private int[] runTypes;
	private double[] runDistances;
	private int[] runDurations;
	private String[] runNotes;
	private String[] runTypeStrings;
	private float[] runRatings;
	private int[] runHeartRates;
    private LayoutInflater inflater =null;
    private AppCompatActivity activity;
 
    
    
    
    public RunListAdapter(AppCompatActivity activity, int[] runIDs, String[] runDates, int[] runHours, int[] runTypes, double[] runDistances, int[] runDurations, String[] runNotes, String[] runTypeStrings, int[] runHeartRates, float[] runRatings) {
    	 this.activity=activity;
         this.runIDs=runIDs;
         this.runDates=runDates;
         this.runHours=runHours;
         this.runTypes=runTypes;
         this.runDistances=runDistances;
         this.runDurations=runDurations;
         this.runNotes=runNotes;
         this.runTypeStrings=runTypeStrings;
         this.runHeartRates=runHeartRates;
         this.runRatings=runRatings;
         inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
 
    @Override
    public int getCount() {
        return runIDs.length;
    }
 
    /**
     * Returns the position itself rather than run data; the activity maps positions to runs
     * through its own runIDs.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row still holds the previous run's values, so every field, including
    	// heart-rate visibility in both branches, is set on each call.
    	View vi=convertView;
        if(convertView==null)
        	vi = inflater.inflate(R.layout.run_summary_row,null);
        
        final DateDisplayHelper dateHelper = new DateDisplayHelper(activity);
        final DistanceDisplayHelper distanceHelper = new DistanceDisplayHelper(activity);
        
        TextView runDateTextView = (TextView) vi.findViewById(R.id.dateTextView);
        // The date view is hidden and the weekday view shows the full formatted date.
        runDateTextView.setVisibility(View.INVISIBLE);
        TextView runDayOfMonthTextView = (TextView) vi.findViewById(R.id.weekdayTextView);
        runDayOfMonthTextView.setText(dateHelper.GetFormattedDate(runDates[position]));
        
        TextView runActivityTextView = (TextView) vi.findViewById(R.id.runTypeTextView);
        runActivityTextView.setText(runTypeStrings[position]);
        TextView runDistanceTextView = (TextView) vi.findViewById(R.id.distanceTextView);
        runDistanceTextView.setText(distanceHelper.GetDistanceNumber(runDistances[position])+" "+distanceHelper.GetDistanceUnits());
        TextView runPaceTextView = (TextView) vi.findViewById(R.id.paceTextView);
        int paceNum=0;
        int paceMins=0;
        int paceSecs=0;
        String paceString="unknown pace";
        // Pace is worked out only when both duration and distance are non-zero, so a missing value
        // shows "unknown pace". For example, 1800 s over 5.0 gives paceNum 360, or 6 minutes 0
        // seconds; the shown text comes from GetPaceNumber.
        if ((runDurations[position]!=0)&&(runDistances[position]!=0)){
        	paceNum = (int) (runDurations[position] / runDistances[position]);
			paceMins = paceNum/60;
			paceSecs = paceNum%60;
        	paceString=distanceHelper.GetPaceNumber(runDistances[position], runDurations[position])+" "+distanceHelper.GetPaceUnits();
        }
        runPaceTextView.setText(paceString);
        
        TextView runNotesTextView = (TextView) vi.findViewById(R.id.notesTextView);
        runNotesTextView.setText(runNotes[position]);
        TextView runHeartRateTextView = (TextView) vi.findViewById(R.id.heartrateTextView);
        // A heart rate of 0 counts as not recorded, and the view is hidden instead of showing "0
        // bpm".
        if (runHeartRates[position]!=0) {
        	runHeartRateTextView.setText(Integer.toString(runHeartRates[position])+" bpm");
        	runHeartRateTextView.setVisibility(View.VISIBLE);
        } else {
        	runHeartRateTextView.setVisibility(View.INVISIBLE);
        }
        RatingBar runRatingBar = (RatingBar) vi.findViewById(R.id.ratingBar);
        runRatingBar.setRating(runRatings[position]);
        
         
        return vi;
    }
}
