/*
 * Lists every run type stored by RunTypeDBHelper and opens EditRunTypeActivity from it. The
 * floating button starts the editor with new=true, and tapping a row starts it with new=false and
 * that type's id. onResume reloads the table each time, so types added or renamed in the editor
 * appear on return.
 */
package com.talritor.LogMyRunPro;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class RunTypeListActivity extends AppCompatActivity {

	/**
	 * Parallel arrays indexed by list position; the adapter receives only the titles, and the ids
	 * are kept here for the click listener.
	 */
	private int[] runTypeIDs;
	private String[] runTypeTitles;
	
	private String[] mMenuText;
	private String[] mMenuSummary;
	private int[] mMenuIcons;
	
	RunTypeListAdapter listAdapter;
	ListView runTypeListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_type_list);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No key is passed, because a new type has none yet.
				Intent intent = new Intent(RunTypeListActivity.this,EditRunTypeActivity.class);    			
    			intent.putExtra("new", true);    			
    			startActivity(intent);
			}
		});
	}

	
	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();
		// Refresh list
		UpdateDisplay();
	}
		
	private void UpdateDisplay(){        
    	
    	// Set the menu list click listener.
    	runTypeListView = (ListView)findViewById(R.id.listView1);
    	
    	// ListView Item Click Listener
    	runTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, 
                View view, int position, long id) { 
    			// Opens the selected run type for editing
            	Intent intent = new Intent(RunTypeListActivity.this,EditRunTypeActivity.class);    			
    			intent.putExtra("new", false);
    			// Passes the type's database _id rather than the list position, because the ids
    			// don't have to match positions.
    			intent.putExtra("run_type_key", runTypeIDs[position]);
    			startActivity(intent);
                
            }
        });
    	
    	RunTypeDBHelper dbHelper = new RunTypeDBHelper(this);
        dbHelper.open();
        
    	Cursor dbCursor=dbHelper.query_all();
        
        // An empty table leaves the cursor after the last row, so both arrays get length zero and
        // the list is empty.
        dbCursor.moveToFirst();
        // Extract data.
        runTypeIDs=new int[dbCursor.getCount()];
        runTypeTitles=new String[dbCursor.getCount()];
        int counter=0;
        while (!dbCursor.isAfterLast()){        	
        	runTypeIDs[counter]=dbCursor.getInt(0);
        	runTypeTitles[counter]=dbCursor.getString(1);
        	dbCursor.moveToNext();
        	counter++;
        }
        
        // Closing before the adapter is built is fine, since the titles have already been copied
        // into the array.
        dbCursor.close();
        dbHelper.close();
        
        listAdapter = new RunTypeListAdapter(this, runTypeTitles);
        runTypeListView.setAdapter(listAdapter);
        
        // One entry each of text, summary and icon for an "Add Run Type" menu item.
        mMenuText = new String[] {
        		"Add Run Type",
        	};
        mMenuSummary = new String[] {
        		"Click to add a type of run",
        	};
        mMenuIcons = new int[] {            		
        	R.drawable.ic_menu_add,
        };
    }

}
