/*
 * Supplies a launch menu grid with one Button per entry. getCount and getView read two parallel
 * arrays: button labels and drawable resource ids. Each bound button gets a click listener that
 * maps its list position to a screen. That switch is fixed in code, so the arrays passed in must
 * follow its order: index 0 adds a run, 1 to 3 open the weekly, monthly and annual summaries, and
 * 4 to 7 open graphing, the run list, shoes and data management. UpdateDataSet can replace both
 * arrays later.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

/**
 * The Launch menu adapter for the most commonly used options.  Image buttons used for each option.
 */

public class ImageButtonAdapter extends BaseAdapter {
    /**
     * Used both to construct new buttons and to start every target activity.
     */
    private Context mContext;
    private int[] images;
    private View.OnClickListener mListener;
    private String[] buttonText;

    //Constructor
    public ImageButtonAdapter(Context c, String[] buttonText, int[] images) {
        mContext = c;
        this.buttonText = buttonText;
        this.images = images;
    }

    public int getCount() {
        // Only the label array sets the count, so images must be at least as long or getView
        // throws ArrayIndexOutOfBoundsException.
        return buttonText.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, since the adapter holds no item
        // objects.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Button btn;
        // A null convertView means no recycled view is available, so a new Button is made;
        // otherwise the recycled one is reused and all its content is rebound below.
        if (convertView == null) {
            // Setup up buttons for Run Now menu
            btn = new Button(mContext);
            btn.setPadding(0,0,0,0);
            btn.setFocusable(false);
        } else {
            // Reuse the recycled button
            btn = (Button) convertView;
        }
        // Puts the drawable above the label at its own size; a 0 in the other three slots means no
        // drawable there.
        btn.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);
        btn.setOnClickListener(mListener);
        btn.setText(buttonText[position]);
        btn.setPadding(2, 8, 2, 12);

        // A new listener is attached on every bind so that a recycled button acts for its current
        // position, which is captured through the final parameter.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (position) {
                    case 0: //Add Run
                        final Intent myIntent = new Intent(mContext, EditRunActivity.class);
                        // Example: tapping position 0 takes the current time, formats it with
                        // DateDisplayHelper, and sends it as the "date" extra with "new" set to
                        // true.
                        Time now = new Time();
                        now.set(System.currentTimeMillis());
                        DateDisplayHelper DateHelper =  new DateDisplayHelper(mContext);
                        String ToDate = DateHelper.GetFormattedDate(now);
                        myIntent.putExtra("date", ToDate);
                        myIntent.putExtra("new", true);
                        mContext.startActivity(myIntent);
                        break;

                    case 1: //Weekly Summary
                        final Intent myIntent1 = new Intent(mContext, WeeklySummaryActivity.class);
                        mContext.startActivity(myIntent1);
                        break;

                    case 2: //Monthly Summary
                        final Intent myIntent2 = new Intent(mContext, MonthlySummaryActivity.class);
                        mContext.startActivity(myIntent2);
                        break;

                    case 3: //Annual Summary
                        final Intent myIntent3 = new Intent(mContext, AnnualSummaryActivity.class);
                        mContext.startActivity(myIntent3);
                        break;

                    case 4: //Graph
                        final Intent myIntent4 = new Intent(mContext, GraphingActivity.class);
                        mContext.startActivity(myIntent4);
                        break;

                    case 5: //Run List
                        final Intent myIntent5 = new Intent(mContext, RunListActivity.class);
                        mContext.startActivity(myIntent5);
                        break;

                    case 6: //Shoes
                        final Intent myIntent6 = new Intent(mContext, ShoeClosetActivity.class);
                        mContext.startActivity(myIntent6);
                        break;

                    case 7: //Manage Data
                        final Intent myIntent7 = new Intent(mContext, ManageActivity.class);
                        mContext.startActivity(myIntent7);
                        break;

                    default:
                        // Reached for any position past 7, for example a ninth label in
                        // buttonText.
                        Toast.makeText(mContext, "Debug, invalid menu selection", Toast.LENGTH_LONG).show();
                        break;
                }
             }
         });
        return btn;
    }

    public void UpdateDataSet(String[] buttonText, int[] images) {
        // Only replaces the arrays and does not notify the attached view; getCount and getView
        // read the new data on their next calls.
        this.buttonText = buttonText;
        this.images = images;
    }
}
