package com.talritor.LogMyRunPro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one run type title per row. The row position is the index into titles, which the caller
 * keeps parallel to its run type ids.
 */
public class RunTypeListAdapter extends BaseAdapter {

	private String[] titles;
	private LayoutInflater inflater;

	public RunTypeListAdapter(AppCompatActivity a, String[] t) {
		titles = t;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

		TextView head = (TextView) vi.findViewById(android.R.id.text1);
		head.setText(titles[position]);

		return vi;
	}

}
