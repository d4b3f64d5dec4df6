package com.talritor.LogMyRunPro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 *
 * Creates and manages the list of Weekday Summaries that are displayed as the user scrolls through the weekly
 * summary view.
 *
 */
public class WeeklySummaryListAdapter extends RecyclerView.Adapter<WeeklySummaryViewHolder>{

    private ArrayList<String> dayArray;
    private ArrayList<String> dateArray;
    /**
     * Must have at least as many entries as dayArray, because getItemCount only looks at dayArray
     * and onBindViewHolder indexes all three lists by position.
     */
    private ArrayList<ArrayList<RunData>> dailyRunDataArray;
    ArrayList<String> runTypeArray;
    ArrayList<Integer> runTypeKeyArray;
    Context myContext;
    private int recyclerViewId;

    DistanceDisplayHelper distHelper;


    /**
     *
     * @param day_array - String list of days displayed.
     * @param date_array - String list of dates corresponding to the strings in day_array.
     * @param dailyRunDataArray - Array Lists of RunData objects corresponding to each date/day.
     * @param runTypeNames - Names of the run types.
     * @param runTypeIDs - Keys of the run types, in the same order as runTypeNames.
     */
    public WeeklySummaryListAdapter(ArrayList<String> day_array, ArrayList<String> date_array,
                                    ArrayList<ArrayList<RunData>> dailyRunDataArray,
                                    ArrayList<String> runTypeNames, ArrayList<Integer> runTypeIDs,
                                    int recyclerViewId, Context myContext){
        this.recyclerViewId = recyclerViewId;
        this.dayArray = day_array;
        this.dateArray = date_array;
        runTypeArray = runTypeNames;
        runTypeKeyArray = runTypeIDs;
        this.myContext = myContext;

        distHelper = new DistanceDisplayHelper(this.myContext);

        this.dailyRunDataArray  = dailyRunDataArray;
    }

    @Override
    public int getItemCount() {
        // A null day list yields an empty list instead of a crash.
        return dayArray == null ? 0 : dayArray.size();
    }

    @NonNull
    @Override
    public WeeklySummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.run_summary_row, parent, false);
        return new WeeklySummaryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WeeklySummaryViewHolder holder, int position) {
        ArrayList<RunData> tempRunData = new ArrayList<> ();
        String day = dayArray.get(position);
        String date = dateArray.get(position);
        tempRunData = dailyRunDataArray.get(position);
        // A fresh view model per bind. It carries the same list references the activity passed in.
        WeeklySummaryViewModel viewModel = new WeeklySummaryViewModel(day, date, tempRunData,
                runTypeArray, runTypeKeyArray, myContext);
        holder.bindData(viewModel);
    }

}
