/*
 * Renders one weekday row of the weekly summary and opens the run editor when the row is tapped.
 * bindData copies the day, date, runs and run-type lists out of a WeeklySummaryViewModel into
 * fields. It then fills the row in one of three layouts: no runs; a single run with its type,
 * notes, heart rate and rating; or a summed distance and pace for several runs. onClick and
 * SpawnEditOptions later read those same fields, so a tap acts on the day bound last. An empty day
 * goes straight to EditRunActivity for a new run; otherwise a dialog offers adding a run or
 * editing each existing one.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WeeklySummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private TextView weekdayTextView;
    private TextView dateTextView;
    private TextView runTypeTextView;
    private TextView distanceTextView;
    private TextView paceTextView;
    private TextView notesHeading;
    private TextView notesTextView;
    private RatingBar ratingBar;
    private TextView heartRateTextView;

    /**
     * Set by bindData and read on click, because the holder is reused for different days as the
     * list scrolls.
     */
    private String weekday;
    private String date;
    private ArrayList<RunData> runData;
    private ArrayList<String> runTypeArray;
    private ArrayList<Integer> runTypeKeyArray;
    /**
     * Taken from the row's view and used for strings, the dialog and starting the editor.
     */
    Context context;

    Context myContext;

    WeeklySummaryActivity weeklySummaryActivity;

    public WeeklySummaryViewHolder(View itemView) {
        super(itemView);
        weekdayTextView = itemView.findViewById(R.id.weekdayTextView);
        dateTextView = itemView.findViewById(R.id.dateTextView);
        runTypeTextView = itemView.findViewById(R.id.runTypeTextView);
        distanceTextView = itemView.findViewById(R.id.distanceTextView);
        paceTextView = itemView.findViewById(R.id.paceTextView);
        notesTextView = itemView.findViewById(R.id.notesTextView);
        notesHeading = itemView.findViewById(R.id.notesHeading);
        ratingBar = itemView.findViewById(R.id.ratingBar);
        heartRateTextView = itemView.findViewById(R.id.heartrateTextView);

        itemView.setOnClickListener(this);
        context = itemView.getContext();
    }

    /**
     * Text is built first and the views are updated afterwards. Each branch sets the visibility of
     * every optional view both ways, because a recycled holder may still show fields from the day
     * it displayed before.
     */
    public void bindData(final WeeklySummaryViewModel weeklySummaryViewModel){
        int runNumber = weeklySummaryViewModel.getRunData().size();
        runData = new ArrayList<>();
        runTypeArray = new ArrayList<>();
        runTypeKeyArray = new ArrayList<>();
        DistanceDisplayHelper distanceDisplayHelper = new DistanceDisplayHelper(weeklySummaryViewModel.getMyContext());

        runData = weeklySummaryViewModel.getRunData();
        weekday = weeklySummaryViewModel.getWeekday();
        date = weeklySummaryViewModel.getDate();

        runTypeArray = weeklySummaryViewModel.getRunTypes();
        runTypeKeyArray = weeklySummaryViewModel.getRunTypeKeys();

        String temp_runTypeText = "";
        String temp_heartRateText = "";
        String temp_distanceText = "";
        String temp_paceText = "";
        String temp_notesText = "";

        // A single run shows its type title. The title is found by matching the run's type key in
        // runTypeKeyArray and reading the same index in runTypeArray. A key with no match gives
        // -1, and a fixed fallback text is shown instead.
        if (runNumber == 1){
            int run_type_int = runData.get(0).getType();
            int lookup_index = RunTypeSelection(runTypeKeyArray, run_type_int);
            if (lookup_index < 0){
                temp_runTypeText = "Debug. E-mail support@app.example";
            } else {
                temp_runTypeText = runTypeArray.get(lookup_index);
            }
            temp_notesText = runData.get(0).getNotes();
            temp_heartRateText = Integer.toString(runData.get(0).getHeartRate()) + " bpm";
            double distance = runData.get(0).getDistance();
            temp_distanceText = distanceDisplayHelper.GetDistanceNumber(distance) + " " +
                    distanceDisplayHelper.GetDistanceUnits();
            temp_paceText = distanceDisplayHelper.GetPaceNumber(distance, runData.get(0).getDuration()) + " " +
                    distanceDisplayHelper.GetPaceUnits();
        }
        else if (runNumber > 1){
            double totalDistance = 0.0;
            double timedDistance = 0.0;
            int totalDuration = 0;
            // Distance sums all runs, but pace uses only timed ones. For example, 4.0 with no
            // duration plus 6.0 over 3000 shows 10.0, with the pace of 6.0 over 3000; untimed runs
            // add zero to totalDuration.
            for (int run_index = 0; run_index < runNumber; run_index++){
                totalDistance += runData.get(run_index).getDistance();
                // only runs with a recorded duration count towards the pace
                if (runData.get(run_index).getDuration() > 0){
                    timedDistance += runData.get(run_index).getDistance();
                }
                totalDuration += runData.get(run_index).getDuration();
            }
            temp_distanceText = distanceDisplayHelper.GetDistanceNumber(totalDistance) + " " +
                    distanceDisplayHelper.GetDistanceUnits();
            temp_paceText = distanceDisplayHelper.GetPaceNumber(timedDistance, totalDuration) + " " +
                    distanceDisplayHelper.GetPaceUnits();
        }

        weekdayTextView.setText(weeklySummaryViewModel.getWeekday());
        dateTextView.setText(weeklySummaryViewModel.getDate());

        // An empty day shows only the no-runs label, weekday and date. Its text values are never
        // set because those views are hidden.
        if (runNumber == 0){
            runTypeTextView.setText(R.string.no_runs_logged);
            distanceTextView.setVisibility(View.GONE);
            paceTextView.setVisibility(View.GONE);
            notesHeading.setVisibility(View.GONE);
            notesTextView.setVisibility(View.GONE);
            heartRateTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        }
        else if (runNumber == 1)
        {
            runTypeTextView.setText(temp_runTypeText);
            distanceTextView.setVisibility(View.VISIBLE);
            distanceTextView.setText(temp_distanceText);
            paceTextView.setVisibility(View.VISIBLE);
            paceTextView.setText(temp_paceText);
            notesHeading.setVisibility(View.VISIBLE);
            notesTextView.setVisibility(View.VISIBLE);
            notesTextView.setText(temp_notesText);
            heartRateTextView.setVisibility(View.VISIBLE);
            heartRateTextView.setText(temp_heartRateText);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating((float) (runData.get(0).getRating()));
        }
        else if (runNumber > 1)
        {
            // Several runs show a count instead of a type. The per-run notes, heart rate and
            // rating are hidden, since they are not combined across runs.
            runTypeTextView.setText(context.getString(R.string.x_runs_logged, Integer.toString(runNumber)));
            distanceTextView.setVisibility(View.VISIBLE);
            distanceTextView.setText(temp_distanceText);
            paceTextView.setVisibility(View.VISIBLE);
            paceTextView.setText(temp_paceText);
            notesHeading.setVisibility(View.GONE);
            notesTextView.setVisibility(View.GONE);
            heartRateTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        }
        else
        {
            runTypeTextView.setText("DEBUG");
        }
    }

    /**
     * Tapping an empty day skips the menu and opens the editor in new-run mode with this row's
     * date. Any day with runs shows the choice dialog instead.
     */
    @Override
    public void onClick(View view) {
        getLayoutPosition();

        boolean new_run = false;
        if (runData.size() == 0){
            new_run = true;

        }

        Intent edit_run_intent = new Intent(context, EditRunActivity.class);

        if (new_run)
        {
            edit_run_intent.putExtra("date", date);
            edit_run_intent.putExtra("new", true);
            context.startActivity(edit_run_intent);
        }
        else
        {
            SpawnEditOptions();
        }
    }

    /**
     * Dialog entries line up with runData offset by one: entry 0 adds a run and entry i edits
     * runData[i - 1], so two runs give three entries. Each label names the run's type and its time
     * of day, taken from the time_of_day array at the run's hour, so that hour must be a valid
     * index into the array.
     */
    private void SpawnEditOptions(){
        String[] time_of_day_array = context.getResources().getStringArray(R.array.time_of_day);
        final CharSequence[] items = new CharSequence[runData.size() + 1];
        items[0] = "Add new run";
        int run_selection = 1;
        for (int temp_a = 0; temp_a < (runData.size()); temp_a++){
          int run_type_int = runData.get(temp_a).getType();
            int lookup_index = RunTypeSelection(runTypeKeyArray, run_type_int);
            String run_type_text;
            if (lookup_index < 0){
                run_type_text = "Debug. E-mail support@app.example";
            } else {
                run_type_text =  runTypeArray.get(lookup_index);
            }
            items[run_selection] = "Edit " + run_type_text + " at " +
                    time_of_day_array[runData.get(temp_a).getRunHour()];
            run_selection++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pick an action");
        builder.setItems(items, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent edit_run_intent =
                        new Intent(context,
                                EditRunActivity.class);
                // Entry 0 passes the date so the new run lands on this day. Other entries pass the
                // chosen run's key so that run is edited.
                if (i == 0){
                    edit_run_intent.putExtra("new", true);
                    edit_run_intent.putExtra("date", date);
                } else {
                    edit_run_intent.putExtra("new", false);
                    edit_run_intent.putExtra("run_key", runData.get(i - 1).getRunID());
                }
                context.startActivity(edit_run_intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Linear search that returns the first index whose key equals run_type, or -1 when none does
     * or the list is empty. The Integer is unboxed for the comparison.
     */
    private int RunTypeSelection(ArrayList<Integer> runtype_array, int run_type){
        for (int in_a = 0; in_a < runtype_array.size(); in_a++){
            if ( (run_type) == (runtype_array.get(in_a)) ){
                return in_a;
            }
        }
        return -1;
    }
}
