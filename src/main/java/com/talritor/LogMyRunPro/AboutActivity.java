/*
 * Shows an about screen with the app version and totals over every logged run: the run count, the
 * summed distance, and the dates of the first and last rows. onCreate reads the package version
 * and queries all runs through RunDBHelper over a date span wide enough to hold any stored run. It
 * walks the cursor once to sum distances, then fills two parallel arrays that getListValues turns
 * into rows for a two-line SimpleAdapter. The cursor and the database helper stay open until the
 * list is built, because the run count is read from the cursor after the sum.
 */
package com.talritor.LogMyRunPro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends AppCompatActivity {

    ListView aboutListView;
    SimpleAdapter listAdapter;
    /**
     * Row titles. getListValues pairs each entry with the entry at the same index of mMenuSummary,
     * so both arrays must keep the same length and order.
     */
    private String[] mMenuText;
    private String[] mMenuSummary;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get ActionBar and set display options
        ActionBar actionBar = getSupportActionBar();

        // Set options for the ActionBar
        actionBar.setDisplayHomeAsUpEnabled(true);

        aboutListView = findViewById(R.id.listView1);

        DistanceDisplayHelper distanceHelper = new DistanceDisplayHelper(this);
        // we are going to loop through all runs to determine the distance logged and number of items.
        float milesLogged = 0;

        String version = "";
        PackageInfo pinfo = null

                ;
        // If the package lookup fails, version stays empty and the version row shows a blank
        // value.
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // get list of all runs and calc distance
        RunDBHelper datahelper = new RunDBHelper(this);
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);

        datahelper.open();

        Cursor cursor = datahelper.query_date(dateHelper.GetFormattedDate(1900, 1, 1), dateHelper.GetFormattedDate(2300, 12, 31));
        String startDate = "N/A";
        String endDate = "N/A";


        // The first row is taken as the oldest run and the last as the newest, so these dates
        // depend on the order query_date returns. With no rows both stay N/A.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            startDate = dateHelper.GetFormattedDate(cursor.getString(1));

            cursor.moveToLast();
            endDate = dateHelper.GetFormattedDate(cursor.getString(1));
        }


        // On an empty cursor the loop body never runs and the total stays 0.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            milesLogged += cursor.getFloat(4);
            cursor.moveToNext();
        }

        String distanceName = distanceHelper.GetDistanceNumber(milesLogged) + " " + distanceHelper.GetDistanceUnits();

        mMenuText = new String[]{
                "Application Version",
                "Number of Runs Logged",
                "Miles Logged",
                "Oldest Run",
                "Newest Run"
        };

        // The run count is read here, before the cursor is closed at the end of onCreate.
        mMenuSummary = new String[]{
                version,
                "" + cursor.getCount(),
                distanceName,
                startDate,
                endDate
        };

        listAdapter = new SimpleAdapter(this, getListValues(),
                android.R.layout.simple_list_item_2, new String[]{"name", "desc"},
                new int[]{android.R.id.text1, android.R.id.text2});

        aboutListView.setAdapter(listAdapter);

        Button privacyPolicyButton = findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
                startActivity(browserIntent);
            }
        });

        cursor.close();
        datahelper.close();
    }

    /**
     * Builds one map per row with the keys name and desc, which must match the from-array given to
     * the SimpleAdapter for binding to text1 and text2.
     */
    private List<Map<String, String>> getListValues() {
        List<Map<String, String>> menuListValues = new ArrayList<Map<String, String>>();

        int count = mMenuText.length;

        for (int i = 0; i < count; i++) {
            Map<String, String> menuItem = new HashMap<String, String>();
            menuItem.put("name", mMenuText[i]);
            menuItem.put("desc", mMenuSummary[i]);
            menuListValues.add(menuItem);
        }

        return menuListValues;
    }

}
