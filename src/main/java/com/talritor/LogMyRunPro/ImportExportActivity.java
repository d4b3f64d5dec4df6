/*
 * Offers two list entries, one to import runs from import.dat and one to export all runs to
 * export.dat, both as semicolon-separated text in a "Log My Run Pro" folder on external storage.
 * Export runs on the UI thread: it reads the run types and every run between 1900-01-01 and
 * 2300-12-31, then writes them followed by a commented footer that describes the format. Import
 * asks for confirmation, shows progress dialog 0 and starts a ProgressThread. That thread parses
 * the file, inserts each row through RunDBHelper and posts one result Message back to handler. The
 * handler shows the outcome, removes the dialog and marks the thread DONE, so each import builds
 * both the dialog and the thread again.
 */
package com.talritor.LogMyRunPro;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class ImportExportActivity extends AppCompatActivity {

    ListView taskListView; // Listview for the tasks

    /**
     * Spinner built by onCreateDialog for id 0 and discarded by removeDialog(0) once the import
     * reports completion.
     */
    ProgressDialog progDialog;
    /**
     * Replaced with a new thread on each import; the handler sets it to DONE after reading the
     * result.
     */
    ProgressThread progThread;

    MainListAdapter listAdapter;

    private int[] mMenuIcons;
    private String[] mMenuText;
    private String[] mMenuSummary;

    private static final String TAG = "ImportExportActivity";
    /**
     * Guards UpdateDisplay so the list header, adapter and click listener are installed only on
     * the first onResume.
     */
    boolean firstPassUpdate = true;
	/**
	 * Created when the activity is constructed, so it runs the worker's result message on that
	 * thread's looper, where it can show toasts and remove the dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			//Retrieve the result of the import
			Boolean complete = msg.getData().getBoolean("complete");
			// Bundle.getBoolean returns false for a missing key, so a message without these fields
			// reads as incomplete and unsuccessful.
			Boolean success = msg.getData().getBoolean("success");
			Boolean fail_to_open = msg.getData().getBoolean("fail_to_open");
			// num_import counts data rows only; comment and blank lines are skipped before it is
			// incremented, and after a parse failure it holds the rows accepted before the failing
			// one.
			int num_import = msg.getData().getInt("num_import");
			String text;
        	
        	if(complete == true)
        	{
        		if(success == true)
        		{
        			text = "Imported " + num_import + " runs into the data base.";
        			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        		}
        		else
        		{
        			// fail_to_open is set only when import.dat could not be opened, which is kept
        			// apart from a row that failed to parse.
        			if(fail_to_open)
        			{
        				Toast.makeText(getApplicationContext(), 
        						"Could not open file.  Make sure import.dat is in right location and is not being modified by another program.", Toast.LENGTH_LONG).show();
        			}else
        			{
        				text = "Import failed at line " + num_import + ".  Please check file format " +
        					"against exported file.";
        				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        			}
        		}
        	}
        	Log.w("Handler", "Complete is : " + complete);
 
        	//Remove the dialog so the next import creates it again
        	if(complete)
        	{
        		// Discarding dialog 0 rather than dismissing it makes the next showDialog(0) build
        		// a fresh spinner through onCreateDialog.
        		removeDialog(0);
        		progThread.setState(ProgressThread.DONE);
        	}    	
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        

        // Display XML
		setContentView(R.layout.import_export_activity_layout);
		
		//Set on the action bar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar and turn on the home button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);



        //Check if we have permission to access external storage
        isStoragePermissionGranted();
        
        firstPassUpdate = true;


    }

    @Override
    public void onResume()
    {
    	super.onResume();
        UpdateDisplay();
    }

    private void UpdateDisplay()
    {
    	// onResume runs every time the activity returns to the foreground; repeating this block
    	// would add a second header view.
    	if(firstPassUpdate == true)
    	{
	        taskListView = (ListView) findViewById(R.id.listView1);
	        
	        
	        // Update the task list view in the middle of the screen
	        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.import_header, taskListView, false);
	        // The header takes position 0, which is why the click handler subtracts one to map
	        // positions to menu entries.
	        taskListView.addHeaderView(header, null, false);
	        
	        
	     // Create the data for the list
	        mMenuText = new String[] {"Import Run Data",
	                                   "Export Run Data"};
	        
	        mMenuSummary = new String[] {"Import run data from a semi-colon separated data file",
	                                     "Export run data to a semi-colon separated data file"};
	        
	        mMenuIcons = new int[] {
	                R.drawable.ic_menu_save,
	                R.drawable.ic_menu_upload};
	        
	        
	        

	        
	        // The three arrays are parallel: index 0 is import and index 1 is export.
	        listAdapter = new MainListAdapter(this, mMenuText, mMenuSummary, mMenuIcons);

	        // Attach a listener to each of the items in the list shown on the screen to 
	        // start the task activity
	        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	            	String FilePath = Environment.getExternalStorageDirectory() + "/Log My Run Pro/";
	            	
                    // Example: a tap on the first menu row arrives as position 1 and becomes case
                    // 0 (import); the header, which cannot be selected, is position 0.
                    switch(position-1){
                    case 0:
                    {
                    	/* Warn the user about the import of a given data file on the phone
                    	 * then import the selected file
                    	 */
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImportExportActivity.this);
                        // Import starts only from the Yes button; No cancels the dialog and
                        // nothing is read.
                        builder.setMessage("The application will import all runs shown in import.dat in the following folder: " + FilePath + ".  Please export a data file first to ensure consistent formatting.  Are you sure you would like to append all runs in import.dat?")
                               .setCancelable(false)
                               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       importDataFile();
                                       
                                   }
                               })
                               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                   }
                               });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                    break;
                    case 1:
                    {
                    	/* Export the run data to the external path
                    	 */

                    	exportDataFile();
                        
                        break;
                    }
                    default:
                    	Toast.makeText(getApplicationContext(), "Debug, invalid menu selection. Position =" + position, Toast.LENGTH_LONG).show();
                    }
	            }
	        });

	        // Set the adapter to generate the task list
	        taskListView.setAdapter(listAdapter);
	        
	        firstPassUpdate = false;
    	}
 

    }


	/**
	 * Writes export.dat synchronously. It first builds the id and name arrays from the run type
	 * table for the footer, then streams every run from query_date, then appends comment lines
	 * describing each column so the file can serve as an import template.
	 */
	private void exportDataFile() {
		
        // Open the database
		RunDBHelper dbHelper = new RunDBHelper(this);
        dbHelper.open();
        
        RunTypeDBHelper runTypeHelper = new RunTypeDBHelper(this);
        runTypeHelper.open();

        Cursor runTypeCursor = runTypeHelper.query_all();
        // The arrays are sized from the cursor count and filled in cursor order, so index i pairs
        // runTypes[i] with runNames[i].
        int[] runTypes  = new int[runTypeCursor.getCount()];
        String[] runNames   = new String[runTypeCursor.getCount()];
        
        runTypeCursor.moveToFirst();
        
        int index = 0;
        
        while(!runTypeCursor.isAfterLast())
        {
        	runTypes[index] = runTypeCursor.getInt(0);
        	runNames[index] = runTypeCursor.getString(1);
        	runTypeCursor.moveToNext();
        	
        	index++;
        }
        
        runTypeCursor.close();
        runTypeHelper.close();

        
        // Use the run data helper to query the database for all days
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);
        // The wide range from 1900-01-01 to 2300-12-31 makes query_date return every stored run.
        String startDate = dateHelper.GetFormattedDate(1900, 1, 1);
        String endDate = dateHelper.GetFormattedDate(2300, 12, 31);
        Cursor cursor = dbHelper.query_date(startDate, endDate);

        
        cursor.moveToFirst();

		Log.w("debug", "Number of runs to export:" + cursor.getCount());

		//Check if external storage is writable and we have permission
		isExternalStorageWritable();
		// The return values are not checked here; the write below goes ahead, and any failure
		// lands in the catch block.
		isStoragePermissionGranted();

        String FilePath = Environment.getExternalStorageDirectory() + "/Log My Run Pro";
        File dataFolder = new File(FilePath);
        if (dataFolder.isDirectory() == false) {
            // Creates the folder on first use so FileWriter can create export.dat inside it.
            dataFolder.mkdir();
        }
		
		try
		{			
			// Passing false for append truncates any earlier export.dat.
			FileWriter fstream1 = new FileWriter(FilePath + "/export.dat", false);
	         BufferedWriter out1 = new BufferedWriter(fstream1);	         
	         // The header starts with #, so importing this file skips it.
	         out1.write("#Date; Time of Day; Type; Distance; Duration; Pace; Notes\n");
	         out1.flush();
	         
			while(!cursor.isAfterLast())
			{
				 //Step 1 export the row we just selected
				 
				 out1.write(cursor.getString(1) + ";");
				 // Cursor columns 1 to 7 map to the seven header fields in order; column 0 is not
				 // written.
				 out1.write(cursor.getString(2) + ";");
				 out1.write(cursor.getString(3) + ";");
				 out1.write(cursor.getString(4) + ";");
				 out1.write(cursor.getString(5) + ";");
				 out1.write(cursor.getString(6) + ";");
				 out1.write(cursor.getString(7) + "\n");

				 
				 //Step 2, move to next line
				 cursor.moveToNext();
			}
			
			String message = "Exported the file to " + Environment.getExternalStorageDirectory() + "/Log My Run Pro/export.dat";

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	         
	         // The footer lines also start with #, so an exported file can be used as import.dat
	         // as it stands.
	         out1.write("#Date needs to be formatted YYYY-MM-DD, e.g. 2012-03-08 for 2012 March 08\n");
	         out1.write("#Time of Day shall be an integer between 0-23 corresponding to the hour on a 24 HR clock\n");
	         String type_string_message = "#Type is an integer enumeration.  ";
	         
	         for(int x = 0; x < runTypes.length; x++)
	         {
	        	 // Example: types 1-Road and 2-Trail give "#Type is an integer enumeration.
	        	 // 1-Road, 2-Trail, " with a trailing comma and space.
	        	 type_string_message += (runTypes[x] + "-" + runNames[x] + ", ");	        	 
	         }
	         out1.write(type_string_message + "\n");
	         out1.write("#Distance can be any decimal number\n");
	         out1.write("#Duration is an integer number of seconds of the run\n");
	         out1.write("#Pace is ignored.  It is recalculated upon import\n");
	         out1.write("#Notes is a plain text field about the run\n");	    	 	        
	        
	         out1.flush();	  
	         out1.close();
		}catch (Exception e) {//Catch exception if any
			 e.printStackTrace();
		     Toast.makeText(this, "Database export failed. Please e-mail support@mail.example",
		         Toast.LENGTH_SHORT).show();
		}
		
		// Runs whether or not the write succeeded, because the catch block does not return.
		cursor.close();
		dbHelper.close();
	}
	
	/**
	 * Must run on the UI thread because it calls showDialog; the parsing itself happens on the new
	 * ProgressThread.
	 */
	private void importDataFile()
	{
		//Show the progress dialog and start the import
        showDialog(0);
        progThread = new ProgressThread(handler);
        progThread.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
        switch(id) {
        case 0:

        	// Spinner style, because the number of rows is not known in advance.
        	progDialog = new ProgressDialog(this);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setMessage("Importing run data...");
            return progDialog;
        default:
            return null;
        }
    }	


	/**
	 * Performs the import off the UI thread and reports only through mHandler, never touching
	 * views directly.
	 */
	private class ProgressThread extends Thread {

		//Class variables
		Handler mHandler;
		final static int DONE = 0;
        final static int RUNNING = 1;
		int mState;
		
		/**
		 * Set at the start of the first pass, so the while loop in run executes its body at most
		 * once, even though mState stays RUNNING until the handler sets DONE.
		 */
		boolean first_complete = false;

	    //Constructor
	    ProgressThread(Handler h) {
	        mHandler = h;
	    }
	    
		@Override
		public void run()
		{
			//Set variable to running state	        	
	        mState = RUNNING;
	        
	        	        
	        while(mState == RUNNING && first_complete == false)
	        {	        
	        	
	        	first_complete = true;
 		        
	 	        RunTypeDBHelper runTypeHelper = new RunTypeDBHelper(ImportExportActivity.this);
	 	        runTypeHelper.open();
	 	        Cursor runTypeCursor = runTypeHelper.query_all();
	 	        runTypeCursor.moveToFirst();
	 	        // Valid run type ids are loaded before the file is read, so each row's type can be
	 	        // checked with RunTypeValid.
	 	        int[] runTypes  = new int[runTypeCursor.getCount()];
	 	        String[] runNames   = new String[runTypeCursor.getCount()];
	 	        
	 	        int index = 0;
	 	        
	 	        while(!runTypeCursor.isAfterLast())
	 	        {
	 	        	runTypes[index] = runTypeCursor.getInt(0);
	 	        	runNames[index] = runTypeCursor.getString(1);

	 	        	runTypeCursor.moveToNext();
	 	        	
	 	        	index++;
	 	        }
	 	        
	 	        runTypeCursor.close();
	 	        runTypeHelper.close();

     		int num_import = 0;
	        	
	        //Track the result of the import
			boolean error_detected = false;
			boolean fail_to_open = false;
			
			String FilePath = Environment.getExternalStorageDirectory() + "/Log My Run Pro";
	        File dataFolder = new File(FilePath);
	        if (dataFolder.isDirectory() == false) {
	            dataFolder.mkdir();
	        }
	        
	        BufferedReader rd = null;  // character-input stream
             try
             {               	 
             	// a buffered rd with an input streamreader with an input stream!
             	rd = new BufferedReader (new InputStreamReader (new FileInputStream(FilePath + "/import.dat"), "utf8"), 8192);
             }catch (Exception e)
             {
                 e.printStackTrace();
                 error_detected = true;
                 fail_to_open = true;
             }
             
             // Open the database     
             DateDisplayHelper dateHelper = new DateDisplayHelper(ImportExportActivity.this);
             RunDBHelper dbHelper = new RunDBHelper(ImportExportActivity.this);
             // The database is opened even when the file failed to open; it is closed after the
             // result message is sent.
             dbHelper.open();

                 
             //If the file was successfully opened
             if(fail_to_open == false)
             {
             	String line = null;
	         	
             	//Read all the lines in the file
             	while (true) {
             		 
             		try
             		{
             			//Find date of this run
                        line = rd.readLine();                       
             			
                         //If no more lines to read, end
             			if(line == null)
             			{
             				break;
             			}
             			
             			//Parse the line based on ; separation; the notes keep any semicolons of their own
	         	        String[] parsed_line = line.split(";", 7);
	         	        
	         	        // Comment lines and blank lines are skipped without counting; an empty
	         	        // line splits into one empty element, so indexing [0] is valid here.
	         	        if(parsed_line[0].startsWith("#") || line.isEmpty())
	         	        {
	         	        	continue;
	         	        }
	         	        
	         	       /*
	         	        * First element is the date
	         	        * Second is time of day
	         	        * Third is run type
	         	        * Fourth is distance
	         	        * Fifth is duration in seconds
	         	        * Sixth is pace (ignored)
	         	        * Seventh is notes (optional)
	         	        */
	         	       
	         	       //Ensure we have a valid date
	         	       String formatted_string = dateHelper.GetFormattedDate(parsed_line[0]);
	         	       
	         	       // A non-numeric value, or fewer than five fields, throws here or just
	         	       // below, which ends the import with success false.
	         	       int time_of_day = Integer.valueOf(parsed_line[1]).intValue();
		         	   
		         	   int run_type_id = Integer.valueOf(parsed_line[2]).intValue();
		         	   
		         	   //Ensure that we have made a correct assignment of the run type
		         	   if(RunTypeValid(runTypes, run_type_id) == false)
		         	   {
		         		   // Example: a row with type 9, when the table holds 1, 2 and 3, is
		         		   // stored with type 0.
		         		   run_type_id = 0;
		         	   }
		         	   
		         	   double distance = Double.valueOf(parsed_line[3]).doubleValue();
		         	   int duration_seconds = Integer.valueOf(parsed_line[4]).intValue();
		         	   
		         	  //Catch backwards compatibility of no notes
	         	       String notes;
		         	   // The split limit of 7 keeps any semicolons in the notes:
		         	   // "2012-03-08;7;1;5.0;1800;6:00;easy; hilly" yields seven parts with notes
		         	   // "easy; hilly", while a six-field line gets empty notes.
		         	   if(parsed_line.length == 7)
		         	   {
		         		  notes = parsed_line[6];
		         	   }else
		         	   {
		         		  notes = "";
		         	   }
		         	   
		         	   // The pace from the file is not passed on; only date, hour, type, distance,
		         	   // duration and notes come from the row.
		         	   num_import++;
		         	   
		         	   dbHelper.insert(formatted_string, time_of_day, run_type_id, 
						        distance, duration_seconds, notes, 0, 0, 0.0, 0.0); 
 						
             		}catch (Exception e) {
             			e.printStackTrace();
             			error_detected = true;
             			// The first bad row stops the import; rows inserted before it stay in the
             			// database.
             			break;
             		}
             	}
             	// Reached only when rd was opened.
             	try { rd.close(); } catch (Exception e) { e.printStackTrace(); }
             }

             //Display to the user if the operation succeeded
         	//Create a message attached to this command
             Message completeMessage = mHandler.obtainMessage();
             Bundle completeBundle = new Bundle();
             // complete is always true here; this is the only message the thread sends.
             completeBundle.putBoolean("complete", true);
             completeBundle.putBoolean("success",!error_detected);
             completeBundle.putBoolean("fail_to_open",fail_to_open);
             completeBundle.putInt("num_import",num_import);
             completeMessage.setData(completeBundle);
        	
         	//Send the message
         	mHandler.sendMessage(completeMessage);
         	
         	dbHelper.close();
	        }	        
    	}

	    
	    // Set current state
	    public void setState(int state) {
	        // Called by the handler with DONE after the result arrives.
	        mState = state;
	    }
	}
	
	/**
	 * Linear search of the loaded ids; it returns false for an empty table, so every row then gets
	 * type 0.
	 */
	private boolean RunTypeValid(int[] run_types, int id)
	{
		for(int x =0; x < run_types.length; x++)
		{
			if(id == run_types[x])
			{
				return true;
			}
		}
		
		return false;
	}
	
	public  boolean isStoragePermissionGranted() {
	    // Runtime permissions exist only from API 23 (M); below that the grant at install is
	    // enough.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                == PackageManager.PERMISSION_GRANTED) {
	            Log.v(TAG,"Permission is granted");
	            return true;
	        } else {

	            Log.v(TAG,"Permission is revoked");
	            // Requests asynchronously with request code 1 and returns false at once, without
	            // waiting for the user's answer.
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
	            return false;
	        }
	    }
	    else { //permission is automatically granted on sdk<23 upon installation
	        Log.v(TAG,"Permission is granted");
	        return true;
	    }
	}

	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Reading is also possible on read-only media, unlike isExternalStorageWritable, which needs
	 * MEDIA_MOUNTED.
	 */
	public boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}


}
