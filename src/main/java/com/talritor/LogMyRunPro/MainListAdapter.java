/*
 * Turns three parallel arrays into icon rows: headings sets the row count, and each position
 * indexes headings, descriptions and images, so the other two arrays need at least as many
 * entries. Rows are inflated from icon_list_row only when the list has none to recycle.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainListAdapter extends BaseAdapter {

    private String[] headings;
    private String[] descriptions;
    private int[] images;
    
    private AppCompatActivity activity;
    private LayoutInflater inflater=null;
    public MainListAdapter(AppCompatActivity a, String[] h, String[] d, int[] i) {
        activity = a;
        headings=h;
        descriptions = d;
        images = i;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return headings.length;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself, so callers receive an Integer rather than row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled view already has the row layout, so only its text and icon are replaced.
        if(convertView==null)
            vi = inflater.inflate(R.layout.icon_list_row, null);

        TextView title = (TextView)vi.findViewById(R.id.itemHeading);
        TextView description = (TextView)vi.findViewById(R.id.itemDescription);
        ImageView imageObject = (ImageView)vi.findViewById(R.id.lineIcon);
        
        title.setText(headings[position]);
        description.setText(descriptions[position]);
        imageObject.setImageResource(images[position]);

        return vi;
    }
}
