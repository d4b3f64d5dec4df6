/*
 * Turns the parallel arrays built by ShoeClosetActivity into shoe_list_row views showing the
 * title, description, mileage text, retired and default badges, and a picture. The row count comes
 * from titles, so every other array must be at least as long. Each time a row is bound, the
 * picture is decoded from its file path. An empty path or a read failure shows ic_default_shoe.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class ShoeListAdapter extends BaseAdapter {
	
	private AppCompatActivity activity;
	private String[] titles;
	private String[] descriptions;
	private String[] mileage;
	private boolean[] retired;
	private boolean[] defaultShoe;
    private String[] mImages;

	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;

	public ShoeListAdapter(AppCompatActivity activity, String[] titles, String[] descriptions, String[] mileage,
						   boolean[] retired, boolean[] defaultShoe, String[] images) {
		this.activity = activity;
		this.titles = titles;
		this.descriptions = descriptions;
		this.mileage = mileage;
		this.retired = retired;
		this.defaultShoe = defaultShoe;
        this.mImages = images;

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		// Both the item and its id are just the position; the activity turns a position into a
		// shoe id through its own array.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View vi, ViewGroup parent) {
		// Recycled views are reused. Every text, badge visibility and image is set on each call,
		// so a reused row never keeps the previous shoe's state.
		if (vi == null) 
			vi = inflater.inflate(R.layout.shoe_list_row, null);
		
		TextView title = (TextView)vi.findViewById(R.id.itemTitle);
		TextView description = (TextView)vi.findViewById(R.id.itemDescription);
		TextView miles = (TextView)vi.findViewById(R.id.itemMileage);
		View retiredTxt = vi.findViewById(R.id.itemRetired);
		View defaultTxt = vi.findViewById(R.id.itemDefault);
		title.setText(titles[position]);
		description.setText(descriptions[position]);
		if (retired[position] == true) {
			retiredTxt.setVisibility(View.VISIBLE);
		} else {
			retiredTxt.setVisibility(View.GONE);
		}
		miles.setText(mileage[position]);
		if (defaultShoe[position] == true) {
			defaultTxt.setVisibility(View.VISIBLE);
		} else {
			defaultTxt.setVisibility(View.GONE);
		}

        if (mImages[position] != "") {
            FileInputStream image;
            try {
                // The file is decoded afresh each time the row is bound, with no cache between
                // calls.
                image = new FileInputStream(mImages[position]);
                Log.w("ShoeListAdapter", "Loading file " + mImages[position]);
                ((ImageView) vi.findViewById(R.id.imageView1)).setImageBitmap(BitmapFactory.decodeStream(image));
                image.close();
            } catch (IOException e) {
                Log.w("ChildListAdapter", "Failed loading file, loading launcher");
                ((ImageView) vi.findViewById(R.id.imageView1)).setImageResource(R.drawable.ic_default_shoe);
            }
        } else {
            ((ImageView) vi.findViewById(R.id.imageView1)).setImageResource(R.drawable.ic_default_shoe);
            Log.w("ShoeListAdapter", "Loading launcher because no file found.");
        }


		return vi;
	}
}
