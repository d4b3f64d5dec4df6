package com.talritor.LogMyRunPro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Spinner for selecting shoes used for run.
 * <p>
 * Adds image of shoe if one is available.
 */

public class ImageSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private String[] names;
    private String[] imageLocs;
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater = null;

    //Constructor
    public ImageSpinnerAdapter(Context c, String[] shoeNames, String[] imageLoc) {
        mContext = c;
        names = shoeNames;
        imageLocs = imageLoc;
        inflater = ( LayoutInflater )mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return names.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * BaseAdapter's drop-down rows fall back to this view, so the open list shows the same name
     * and image. imageLocs must be at least as long as names.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate a new view if there is none to recycle

        View vi = convertView;
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.image_spinner_item, null);
        }
        // fill data
        TextView text=(TextView)vi.findViewById(R.id.textView1);
        text.setText(names[position]);

        //Very simple non-cached bitmap code
        ImageView image = (ImageView)vi.findViewById(R.id.imageView1);
        try (FileInputStream in = new FileInputStream(imageLocs[position])) {
            // A missing file shows the default shoe image. No bitmap is cached, so each bind reads
            // the file again.
            Bitmap b = BitmapFactory.decodeStream(in);
            image.setImageBitmap(b);
        }
        catch (IOException e){
            image.setImageResource(R.drawable.ic_default_shoe);
        }

        return vi;
    }
}
