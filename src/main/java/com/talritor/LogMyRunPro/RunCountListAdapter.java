/*
 * Feeds a list view with one row per title, showing each title beside the count at the same index
 * of a parallel int array. A row layout is inflated only when the list offers no view to recycle,
 * and both text fields are refilled on every call.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RunCountListAdapter extends BaseAdapter {

// Run Count List Adapter

	private AppCompatActivity activity;
	private String[] titles;
	private int[] counts;
	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;

    public RunCountListAdapter(AppCompatActivity a, String[] t, int[] c) {
        activity = a;
        titles = t;
        counts = c;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The row count comes from titles alone, so counts must be at least as long or getView
        // will index past its end.
        return titles.length;
    }

    public Object getItem(int position) {
        // Returns the boxed position itself, not the title or the count.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        
        // A recycled view already has both TextViews, so only a new row needs inflating.
        if (convertView == null)
            vi = inflater.inflate(R.layout.shoe_list_row, null);
        
        TextView head = (TextView) vi.findViewById(R.id.itemTitle);
        head.setText(titles[position]);
				
		TextView text = (TextView) vi.findViewById(R.id.itemCount);
        text.setText(String.valueOf(counts[position]));  
       
        return vi;
    }
	
}
