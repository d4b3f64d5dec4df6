/*
 * Carries one weekday row's data from WeeklySummaryListAdapter to
 * WeeklySummaryViewHolder.bindData: the weekday name, its date string, that day's runs, and the
 * run-type titles and keys. Values are stored by reference as passed, so the holder reads the same
 * lists the activity built.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;

import java.util.ArrayList;

class WeeklySummaryViewModel {
    private String weekday;
    private ArrayList<String> runTypes;
    private ArrayList<Integer> runTypeKeys;
    private ArrayList<RunData> runData;
    private String date;
    private Context myContext;

    /**
     * runTypes and runTypeKeys are parallel lists and must keep the same order, because the holder
     * finds a key's index in one and reads the title at that index in the other. The holder uses
     * myContext to build its distance formatter.
     */
    public WeeklySummaryViewModel(String weekday, String date,
                                  ArrayList<RunData> runData, ArrayList<String> runTypes,
                                  ArrayList<Integer> runTypeKeys, Context myContext){
        this.weekday = weekday;
        this.date = date;
        this.runData = runData;
        this.runTypes = runTypes;
        this.runTypeKeys = runTypeKeys;
        this.myContext = myContext;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<String> getRunTypes() {
        return runTypes;
    }

    public ArrayList<RunData> getRunData() {
        return runData;
    }

    public Context getMyContext() {
        return myContext;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRunTypes(ArrayList<String> runTypes) {
        this.runTypes = runTypes;
    }

    public void setRunData(ArrayList<RunData> runData) {
        this.runData = runData;
    }

    public void setMyContext(Context myContext) {
        this.myContext = myContext;
    }

    public ArrayList<Integer> getRunTypeKeys() {
        return runTypeKeys;
    }

    public void setRunTypeKeys(ArrayList<Integer> runTypeKeys) {
        this.runTypeKeys = runTypeKeys;
    }

}
