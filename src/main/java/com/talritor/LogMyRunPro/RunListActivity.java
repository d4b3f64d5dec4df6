/*
 * Shows the logged runs as a list that can be narrowed by a filter, with an optional ad banner.
 * onCreate sets up the toolbar and decides once whether ads are shown. The filter menu item starts
 * RunFilterActivity for a result, and onActivityResult turns the returned extras into an SQL
 * condition held in search_query. Each onResume calls UpdateDisplay, which reads the run-type and
 * run tables into parallel arrays, limited by that condition, and hands them to RunListAdapter.
 * Tapping a row opens EditRunActivity for that run, and a long press offers edit or delete.
 */
package com.talritor.LogMyRunPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RunListActivity extends AppCompatActivity {

	/**
	 * Parallel arrays in which index i describes the run shown at list position i; UpdateDisplay
	 * refills them all, and the click listeners use them to turn a position into a run id.
	 */
	private int[] runIDs;
	private String[] runDates;
	private int[] runHours;
	private int[] runTypes;
	private double[] runDistances;
	private int[] runDurations;
	private String[] runNotes;
	private int[] runHeartRates;
	private float[] runRatings;
	private AdHelperFunction adHelper;
	/**
	 * Stays false when areAdsEnabled throws NameNotFoundException, because the catch block below
	 * leaves it unchanged.
	 */
	private boolean showAds=false;
	private AdView mAdView;

	/**
	 * Title of each listed run's type, found with one type-table lookup per run.
	 */
	private String[] runTypeStrings;
	/**
	 * Every row of the run-type table in cursor order, reloaded on each UpdateDisplay.
	 */
	String[] runTypeTitles;
	int[] runTypeIDs;
	
	RunListAdapter listAdapter;
	ListView runListView;
	Toolbar toolbar;
	
	// Filter variables
	// Filter constants
	static final int FILTER_STRING_REQUEST = 1;

	/**
	 * Body of a WHERE clause without the WHERE keyword; an empty string means no filter, and
	 * UpdateDisplay passes it to query_where together with a limit of 100 rows.
	 */
	String search_query;
	
	/**
	 * The per-field flags and values below are read from the result only when filter_active is
	 * true.
	 */
	boolean filter_active;	
	boolean date_filter_active;
	boolean type_filter_active;
	boolean distance_filter_active;
	boolean note_filter_active;
	boolean heartrate_filter_active;
	boolean rating_filter_active;
	
	/**
	 * Operator codes: both date options use 1 for <=, 2 for >= and 3 for a LIKE prefix; distance,
	 * heart rate and rating use 0, 1 and 2 for the same three; any other value adds no clause.
	 */
	int date_filter_1_option;	
	int date_filter_2_option;
	int run_type_filter;
	int distance_filter_option;
	int heartrate_filter_option;
	int rating_filter_option;
	
	/**
	 * Raw values from the filter screen; each one passes through escapeLiteral before it is placed
	 * inside quotes in search_query.
	 */
	String date_filter_1_date;
	String date_filter_2_date;	
	String distance_filter;
	String note_filter;
	String heartrate_filter;
	String rating_filter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize filter settings
		search_query="";
		filter_active=false;
		
		setContentView(R.layout.run_list);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Initialize ad library
		adHelper = new AdHelperFunction(this.getApplicationContext());
		try {
			if (adHelper.areAdsEnabled()) {
				showAds=true;
			} else {
				showAds=false;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();			
		}
	}

	
	/**
	 * Runs before onResume, so the query built here is used by the UpdateDisplay call that
	 * follows. An OK result takes filter_active from the "active" extra, and a cancel clears it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode == FILTER_STRING_REQUEST) {
	        if (resultCode == RESULT_OK) {
	            filter_active = data.getBooleanExtra("active", false);
	        }
	        if (resultCode == RESULT_CANCELED) {
	        	filter_active = false;
	        }
	    }
		
		// search_query is rebuilt from scratch on every active result, so clauses from an earlier
		// filter don't carry over.
		if (filter_active) {
			toolbar.setTitle(getString(R.string.run_list_filtered));			
						
			date_filter_active=data.getBooleanExtra("date_active", false);
			type_filter_active=data.getBooleanExtra("type_active", false);
			distance_filter_active=data.getBooleanExtra("distance_active", false);
			note_filter_active=data.getBooleanExtra("note_active", false);
			heartrate_filter_active=data.getBooleanExtra("heartrate_active", false);
			rating_filter_active=data.getBooleanExtra("rating_active", false);
			
			date_filter_1_option=data.getIntExtra("date_filter_1_option",0);
			date_filter_2_option=data.getIntExtra("date_filter_2_option",0);
			
			run_type_filter=data.getIntExtra("run_type_selected",0);
			distance_filter_option=data.getIntExtra("distance_option",0);
			heartrate_filter_option=data.getIntExtra("heartrate_option",0);
			rating_filter_option=data.getIntExtra("rating_option",0);
			
			date_filter_1_date=data.getStringExtra("date_filter_1_date");
			date_filter_2_date=data.getStringExtra("date_filter_2_date");
			distance_filter=data.getStringExtra("distance");
			heartrate_filter=data.getStringExtra("heartrate");
			rating_filter=data.getStringExtra("rating");
			
			note_filter=data.getStringExtra("note_text");
						
			search_query="";
			// Records whether a clause has already been written, so " AND " goes only between
			// clauses and never at the start.
			boolean prev_exists=false;
			
			// The two date conditions combine into a range. For example, option 1 = 2 with date A
			// and option 2 = 1 with date B gives "date >= 'A' AND date <= 'B'". Both dates are
			// first converted by GetDBDateFormat, and option 3 matches dates that begin with the
			// converted text.
			if (date_filter_active) {
				DateDisplayHelper dateHelper=new DateDisplayHelper(this);
				if (date_filter_1_option==1) {
					search_query=search_query+"date <= '"+escapeLiteral(dateHelper.GetDBDateFormat(date_filter_1_date))+"'";
					prev_exists=true;
				}
				if (date_filter_1_option==2) {
					search_query=search_query+"date >= '"+escapeLiteral(dateHelper.GetDBDateFormat(date_filter_1_date))+"'";
					prev_exists=true;
				}
				if (date_filter_1_option==3) {
					search_query=search_query+"date LIKE '"+escapeLiteral(dateHelper.GetDBDateFormat(date_filter_1_date))+"%'";
					prev_exists=true;
				}				
				
				if (date_filter_2_option==1) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"date <= '"+escapeLiteral(dateHelper.GetDBDateFormat(date_filter_2_date))+"'";
					prev_exists=true;
				}
				if (date_filter_2_option==2) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"date >= '"+escapeLiteral(dateHelper.GetDBDateFormat(date_filter_2_date))+"'";
					prev_exists=true;
				}
				if (date_filter_2_option==3) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"date LIKE '"+escapeLiteral(dateHelper.GetDBDateFormat(date_filter_2_date))+"%'";
					prev_exists=true;
				}				
			}
			// The numeric type id is written as a quoted literal.
			if (type_filter_active) {
				//Only add "AND" if the previous option exists
				if (prev_exists) { search_query=search_query+" AND ";};
				search_query=search_query+"type = '"+run_type_filter+"' ";
				prev_exists=true;
			}
			// For example, option 1 with the value "5" appends "distance >= '5' ".
			if (distance_filter_active) {
				if (distance_filter_option==0) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"distance <= '"+escapeLiteral(distance_filter)+"' ";
					prev_exists=true;
				}
				if (distance_filter_option==1) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"distance >= '"+escapeLiteral(distance_filter)+"' ";
					prev_exists=true;
				}
				if (distance_filter_option==2) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"distance LIKE '"+escapeLiteral(distance_filter)+"%' ";
					prev_exists=true;
				}								
			}
			
			if (heartrate_filter_active) {
				if (heartrate_filter_option==0) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"heart_rate <= '"+escapeLiteral(heartrate_filter)+"' ";
					prev_exists=true;
				}
				if (heartrate_filter_option==1) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"heart_rate >= '"+escapeLiteral(heartrate_filter)+"' ";
					prev_exists=true;
				}
				if (heartrate_filter_option==2) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"heart_rate LIKE '"+escapeLiteral(heartrate_filter)+"%' ";
					prev_exists=true;
				}								
			}
			if (rating_filter_active) {
				if (rating_filter_option==0) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"rating <= '"+escapeLiteral(rating_filter)+"' ";
					prev_exists=true;
				}
				if (rating_filter_option==1) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"rating >= '"+escapeLiteral(rating_filter)+"' ";
					prev_exists=true;
				}
				if (rating_filter_option==2) {
					//Only add "AND" if the previous option exists
					if (prev_exists) { search_query=search_query+" AND ";};
					search_query=search_query+"rating LIKE '"+escapeLiteral(rating_filter)+"%' ";
					prev_exists=true;
				}								
			}
			
			// The % on both sides matches the text anywhere in the notes. prev_exists isn't set
			// here because no clause follows.
			if (note_filter_active) {
				//Only add "AND" if the previous option exists
				if (prev_exists) { search_query=search_query+" AND ";};
				// Quotes in the note text are doubled so they stay inside the SQL literal
				search_query=search_query+"notes LIKE '%"+escapeLiteral(note_filter)+"%' ";
			}
			
						
		} 
		else {
			// With no active filter, the title goes back to the plain list name and the query is
			// cleared, so every run is shown again.
			toolbar.setTitle(getString(R.string.run_list));
			search_query="";
		}
		
	}


	/**
	 * Rebuilding here also covers returning from EditRunActivity, so edits and deletions show
	 * without any other refresh call.
	 */
	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();
		// Refresh list
		UpdateDisplay();
		// Do ad stuff
		mAdView = (AdView) findViewById(R.id.adView);
    	if (showAds) {
    		PreferenceHelper settings = new PreferenceHelper(this);
    		
    		mAdView.setVisibility(View.VISIBLE);
    		AdRequest adRequest;
    		// Any consent value other than CONSENT_PERSONALIZED adds the AdMob "npa"="1" extra,
    		// which asks for non-personalized ads.
    		if (settings.getConsent() != PreferenceHelper.CONSENT_PERSONALIZED) {
    			//Shows only non-personalized ads
    			Bundle extras = new Bundle();
    			extras.putString("npa", "1");
    			adRequest = new AdRequest.Builder()
    				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
    				.build();
    		} else {
    			adRequest = new AdRequest.Builder().build();
    		}
    		
    	    // Start loading the ad
    		mAdView.loadAd(adRequest);
    	        		
    	} else {
    		mAdView.setVisibility(View.GONE);
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.run_list_action_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The result arrives in onActivityResult under FILTER_STRING_REQUEST.
		if ((menuItem.getItemId( ))==R.id.action_filter) {
			Intent filter_intent=new Intent(this,RunFilterActivity.class);
   		 	startActivityForResult(filter_intent,FILTER_STRING_REQUEST);			
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}
	}		
	
	
	
    /**
     * Reattaches both click listeners on each call. It loads the run types, then queries at most
     * 100 runs matching search_query, copies each row into the parallel arrays, and sets a new
     * RunListAdapter on the list.
     */
    private void UpdateDisplay(){
    	PreferenceHelper settings = new PreferenceHelper(this);

    	runListView = (ListView)findViewById(R.id.listView1);
    	
    	// ListView Item Click Listener
    	runListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, 
                View view, int position, long id) { 
    			// Opens the selected run for editing
            	Intent intent = new Intent(RunListActivity.this,EditRunActivity.class);    			
    			intent.putExtra("new", false);
    			// The adapter was built from these same arrays, so the list position indexes
    			// runIDs directly.
    			intent.putExtra("run_key", runIDs[position]);
    			startActivity(intent);
                
            }
        });
    	
	    // ListView Item Long Click Listener
	    runListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, 
			    View view, final int position, long id) { 
			   // Item 0 opens the editor; any other item asks for confirmation and then deletes.
			   final CharSequence[] contextMenu = {"Edit Run","Delete Run"};
			   AlertDialog.Builder builder = new AlertDialog.Builder(RunListActivity.this);
			   builder.setTitle("Pick an action");
			   builder.setItems(contextMenu, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if (item==0){
				    		Intent intent = new Intent(RunListActivity.this,EditRunActivity.class);    			
			    			intent.putExtra("new", false);
			    			intent.putExtra("run_key", runIDs[position]);
			    			startActivity(intent);
				    	} else {
				    		
				    		AlertDialog.Builder alertbox = new AlertDialog.Builder(RunListActivity.this);
							
							alertbox.setTitle("Delete this run?");
							alertbox.setCancelable(true);
							alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							    
							public void onClick(DialogInterface dialogInterface, int which) {
								// UpdateDisplay runs again after the delete so the arrays and the
								// list stay aligned; otherwise later positions would point at the
								// wrong ids.
								DeleteRun(runIDs[position]);
								// This will clear the listview and refresh it
								UpdateDisplay();
							     }
							    });
				    		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
							    
							    public void onClick(DialogInterface dialogInterface, int which) {
							     }
							    });
							
							alertbox.create().show();	
				    		
				    	}
				    }
			   });
				   
			   AlertDialog alert = builder.create();
			   alert.show();
			   
			   // Returning true consumes the long press, so the ordinary item click doesn't fire
			   // as well.
			   return true;
			  }
		    
	    });
	    	
    	RunTypeDBHelper runTypeDbHelper = new RunTypeDBHelper(this);
        runTypeDbHelper.open();
        
    	// Get run types
		Cursor dbCursor=runTypeDbHelper.query_all();
        
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the arrays have length zero.
        dbCursor.moveToFirst();
        // Extract data.
        runTypeIDs=new int[dbCursor.getCount()];
        runTypeTitles=new String[dbCursor.getCount()];
        int counter=0;
        while (!dbCursor.isAfterLast()){        	
        	// Column 0 is _id and column 1 is title, matching the order of the table's create
        	// statement.
        	runTypeIDs[counter]=dbCursor.getInt(0);
        	runTypeTitles[counter]=dbCursor.getString(1);
        	dbCursor.moveToNext();
        	counter++;
        }
    	
    	RunDBHelper runDbHelper = new RunDBHelper(this);
        runDbHelper.open();
     		
		// The run-type helper stays open after its cursor closes, because the loop below looks up
		// each run's type through it.
		dbCursor.close();
		dbCursor=runDbHelper.query_where(search_query,100);
        
        dbCursor.moveToFirst();
        // Extract data.
        runIDs=new int[dbCursor.getCount()];
        runDates=new String[dbCursor.getCount()];
        runHours=new int[dbCursor.getCount()];
        runTypes=new int[dbCursor.getCount()];
        runDistances=new double[dbCursor.getCount()];
        runDurations=new int[dbCursor.getCount()];
        runNotes=new String[dbCursor.getCount()];
        runTypeStrings=new String[dbCursor.getCount()];
        runRatings=new float[dbCursor.getCount()];        
        runHeartRates=new int[dbCursor.getCount()];
        counter=0;
        while (!dbCursor.isAfterLast()){
        	
        	// Columns are read by position; columns 6, 8 and 10 aren't read here.
        	runIDs[counter]=dbCursor.getInt(0);
        	runDates[counter]=dbCursor.getString(1);
        	runHours[counter]=dbCursor.getInt(2);
        	runTypes[counter]=dbCursor.getInt(3);
        	runDistances[counter]=dbCursor.getDouble(4);
        	runDurations[counter]=dbCursor.getInt(5);
        	runNotes[counter]=dbCursor.getString(7);
        	runHeartRates[counter]=dbCursor.getInt(9);
        	runRatings[counter]=dbCursor.getFloat(11);
        	
        	
        	// Get run type string 
        	Cursor typeCursor=runTypeDbHelper.query_key(runTypes[counter]);        
        	typeCursor.moveToFirst();        	
        	runTypeStrings[counter]=typeCursor.getString(1);
        	typeCursor.close();
        	
        	dbCursor.moveToNext();
        	counter++;
        }
        
        listAdapter = new RunListAdapter(this, runIDs, runDates, runHours, runTypes, runDistances, runDurations, runNotes, runTypeStrings, runHeartRates, runRatings);
        
        
        
        runListView.setAdapter(listAdapter);
        
        // The cursors and helpers are closed only after the adapter has its arrays, since the list
        // reads from the arrays and not from the cursor.
        dbCursor.close();
        runTypeDbHelper.close();
        runDbHelper.close();
    }
    
    // Doubles quotes so the value stays inside an SQL string literal
    private static String escapeLiteral(String value) {
    	// Null is returned unchanged. For example, O'Brien becomes O''Brien, which SQL reads back
    	// as a single quote.
    	return (value==null) ? value : value.replace("'", "''");
    }
    
    /**
     * Opens its own RunDBHelper just for this delete and closes it afterwards. It doesn't refresh
     * the list; the caller runs UpdateDisplay.
     */
    void DeleteRun(int id){
    	RunDBHelper dbHelper = new RunDBHelper(this);
        dbHelper.open();
        
        // Delete one entry
		dbHelper.deleteSingle(id);
		
		dbHelper.close();
		Toast toast = Toast.makeText(getApplicationContext(), "Deleted this run.", Toast.LENGTH_LONG);
	   	
  	    toast.show();
    }
    
    

}
