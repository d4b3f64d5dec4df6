/*
 * Screen where the user picks filters for the run list and returns them to the calling activity as
 * intent extras. onCreate loads every run type into parallel title and ID arrays that back the
 * type spinner, and wires each checkbox to show or hide the inputs for its filter. Touching a date
 * field opens a date picker whose listener writes the formatted date into that field.
 * FilterButtonClick packs every checkbox state and input value into the result whether or not its
 * box is checked, and finishes only when at least one box is checked and no used date is invalid;
 * ClearButtonClick returns with active set to false.
 */
package com.talritor.LogMyRunPro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class RunFilterActivity extends AppCompatActivity {
	
	 /**
	  * Index i of runTypeIDs belongs to the title at index i, which is also spinner position i;
	  * FilterButtonClick relies on this to turn a position into an ID.
	  */
	 int[] runTypeIDs;
	 String[] runTypeTitles;
	
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);     
	  setContentView(R.layout.run_list_filter);
	  
	  PreferenceHelper userPrefs = new PreferenceHelper(this);
	 
	  // Spinner Drop down elements
	  
      Spinner runTypeDropDown = new Spinner(this);
      
      //Get run type titles
	  RunTypeDBHelper runTypeDBHelper = new RunTypeDBHelper(this);
	          
      // The run type database must be open before query_all; it is closed at the end of onCreate,
      // after the cursor has been read.
      runTypeDBHelper.open();        
   
      Cursor runTypeTitleCursor = runTypeDBHelper.query_all();
        
	  // On an empty cursor isAfterLast is true right away, so the loop does not run and both
	  // arrays stay empty.
	  runTypeTitleCursor.moveToFirst();
      
      // Create a array to use within our spinner adapter
      // Make a matching array with run type IDs for retrieving the correct ID at save
      runTypeTitles = new String[runTypeTitleCursor.getCount()]; 
      runTypeIDs = new int[runTypeTitleCursor.getCount()];
               
      int spin_index = 0;
              
      // pull all rows from DB and insert into the title and ID arrays
      while ( !runTypeTitleCursor.isAfterLast() ){

    	// Column 0 is read as the ID and column 1 as the title, so this depends on the column
    	// order that query_all returns.
    	runTypeTitles[spin_index] = runTypeTitleCursor.getString(1);
      	runTypeIDs[spin_index] = runTypeTitleCursor.getInt(0);
      	spin_index = spin_index+1;
                  
      	runTypeTitleCursor.moveToNext();
      }
      runTypeTitleCursor.close();
        
  	  // Spinner element
      Spinner RunTypeSpinner = (Spinner) findViewById(R.id.run_type_spinner);
          
      // Creating adapter for spinner
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
              android.R.layout.simple_spinner_item, runTypeTitles);
          
      // Drop down layout style - list view with radio button
      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          
      // attaching data adapter to spinner
      RunTypeSpinner.setAdapter(dataAdapter);
	  

      
	  CheckBox dateCheckBox = (CheckBox) findViewById(R.id.date_CheckBox);

	  // Both date rows are shown or hidden together, since the range uses two dates.
	  dateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				((LinearLayout)findViewById(R.id.date_layout_1)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.date_layout_2)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.date_layout_1)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.date_layout_2)).setVisibility(View.GONE);
			}
			}
	  });  
	  
	  EditText dateFilter_1 = (EditText)findViewById(R.id.date_filter_1);
      // showDialog runs for every touch event, not just a tap, but a managed dialog is built once
      // per id and then shown again; returning true consumes the event so the field handles none
      // of it itself.
      dateFilter_1.setOnTouchListener(new View.OnTouchListener()  {
          public boolean onTouch(View v, MotionEvent event) {
          	
          	showDialog(DATE_DIALOG_ID_1);
          	return true;
          }
      });
  

	  EditText dateFilter_2 = (EditText)findViewById(R.id.date_filter_2);
      dateFilter_2.setOnTouchListener(new View.OnTouchListener()  {
          public boolean onTouch(View v, MotionEvent event) {
          	
          	showDialog(DATE_DIALOG_ID_2);
          	return true;
          }
      });
	  
	  
	  CheckBox runTypeCheckBox = (CheckBox) findViewById(R.id.type_CheckBox);

	  runTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				((LinearLayout)findViewById(R.id.type_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.type_layout)).setVisibility(View.GONE);
			}
			}
	  });  	  

	  CheckBox noteCheckBox = (CheckBox) findViewById(R.id.note_CheckBox);

	  noteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				((LinearLayout)findViewById(R.id.note_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.note_layout)).setVisibility(View.GONE);
			}
			}
	  });
	  
	  CheckBox distanceCheckBox = (CheckBox) findViewById(R.id.distance_CheckBox);

	  distanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				((LinearLayout)findViewById(R.id.distance_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.distance_layout)).setVisibility(View.GONE);
			}
			}
	  });

	  CheckBox heartRateCheckBox = (CheckBox) findViewById(R.id.heartrate_CheckBox);

	  heartRateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				((LinearLayout)findViewById(R.id.heartrate_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.heartrate_layout)).setVisibility(View.GONE);
			}
			}
	  });

	  CheckBox ratingCheckBox = (CheckBox) findViewById(R.id.rating_CheckBox);

	  ratingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				((LinearLayout)findViewById(R.id.rating_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)findViewById(R.id.rating_layout)).setVisibility(View.GONE);
			}
			}
	  });

		runTypeDBHelper.close();
				
	}
	
    /**
     * monthOfYear is zero-based, so picking March gives 2 and GetFormattedDate receives 3.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
    	  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		  
    		  DateDisplayHelper dateDisplayHelper = new DateDisplayHelper(getBaseContext());	  
    	    	    	  
    	      EditText editText_1 = (EditText)findViewById(R.id.date_filter_1);
    	      
    	      editText_1.setText(dateDisplayHelper.GetFormattedDate(year, monthOfYear + 1, dayOfMonth));
    	        
    	  }
    };
    
    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
	  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	
		  DateDisplayHelper dateDisplayHelper = new DateDisplayHelper(getBaseContext());	  
	    	    	  
	      EditText editText_2 = (EditText)findViewById(R.id.date_filter_2);
	      
	      editText_2.setText(dateDisplayHelper.GetFormattedDate(year, monthOfYear + 1, dayOfMonth));
		  }
    };
    

	  	/**
	  	 * These ids are passed to showDialog and chosen between in onCreateDialog.
	  	 */
	  	static final int DATE_DIALOG_ID_1 = 0;
	  	static final int DATE_DIALOG_ID_2 = 1;
	    
	  	@Override
	  	protected Dialog onCreateDialog(int id) {
	  		// onCreateDialog runs once per id, so each picker opens on the date it was first
	  		// created with, and the text in the field is never used to set it.
	  		final Calendar c = Calendar.getInstance();
	  		int editYear;
	  		int editMonth;
	  		int editDay;
  	    
                
	  		switch (id) {
	  			case DATE_DIALOG_ID_1:

	  			  EditText dateEditText1 = (EditText)findViewById(R.id.date_filter_1);    	    	    
	  			   //Use current date by default 
	  		       editYear = c.get(Calendar.YEAR);
	  		       // Calendar.MONTH and DatePickerDialog both count months from 0, so no
	  		       // adjustment is needed here.
	  		       editMonth = c.get(Calendar.MONTH);
	  		       editDay = c.get(Calendar.DATE);
	  		       
	  		       return new DatePickerDialog(this, R.style.PopupDialogTheme, mDateSetListener1, editYear,
	  		        	              editMonth, editDay);

	  		    case DATE_DIALOG_ID_2:

	  		  	  EditText dateEditText2 = (EditText)findViewById(R.id.date_filter_2);    	    	    
	  			   //Use current date by default 
	  		       editYear = c.get(Calendar.YEAR);
	  		       editMonth = c.get(Calendar.MONTH);
	  		       editDay = c.get(Calendar.DATE);
	  		       
	  		       return new DatePickerDialog(this, R.style.PopupDialogTheme, mDateSetListener2, editYear,
	  		        	              editMonth, editDay);	  		        	              
	  		    default:
	  		       break;
	    	      }
	  		return null;
	  }
	  
	  /**
	   * Runs when the filter button is pressed; the receiver gets every value and must use the
	   * *_active flags to know which filters apply.
	   */
	  public void FilterButtonClick(View v){
		  
		  Intent output = new Intent();
		  DateDisplayHelper dateDisp = new DateDisplayHelper(this);
		  // Active attribute which indicates that if there are some actual filters to apply to the query
		  boolean active = false;
		  boolean badDate = false;
		  
		  CheckBox c_box = (CheckBox) findViewById(R.id.date_CheckBox);

		  // Each box's state is sent even when false, so the receiver always finds every flag.
		  output.putExtra("date_active", c_box.isChecked());
		  
		  if(c_box.isChecked()){
			  active = true;
		  }
		  
		  c_box = (CheckBox) findViewById(R.id.type_CheckBox);
		  
		  output.putExtra("type_active", c_box.isChecked());

		  if(c_box.isChecked()){
			  active = true;
		  }
		  
		  c_box = (CheckBox) findViewById(R.id.distance_CheckBox);
		  
		  output.putExtra("distance_active", c_box.isChecked());

		  if(c_box.isChecked()){
			  active = true;
		  }
		  
		  c_box = (CheckBox) findViewById(R.id.note_CheckBox);
		  
		  output.putExtra("note_active", c_box.isChecked());

		  if(c_box.isChecked()){
			  active = true;
		  }

		  c_box = (CheckBox) findViewById(R.id.heartrate_CheckBox);
		  
		  output.putExtra("heartrate_active", c_box.isChecked());

		  if(c_box.isChecked()){
			  active = true;
		  }

		  c_box = (CheckBox) findViewById(R.id.rating_CheckBox);
		  
		  output.putExtra("rating_active", c_box.isChecked());

		  if(c_box.isChecked()){
			  active = true;
		  }

		  Spinner option_spinner = (Spinner) findViewById(R.id.date_option_1);

		  EditText filter_text = (EditText) findViewById(R.id.date_filter_1);
		  
		  output.putExtra("date_filter_1_option", option_spinner.getSelectedItemPosition());
		  output.putExtra("date_filter_1_date", filter_text.getText().toString());

		  // Only valid if spinner option 0 is not selected... otherwise date doesn't matter
		  if(option_spinner.getSelectedItemPosition() != 0 && !dateDisp.IsDateFormatValid(filter_text.getText().toString())){
			  badDate = true;
		  }

		  option_spinner = (Spinner) findViewById(R.id.date_option_2);

		  filter_text = (EditText) findViewById(R.id.date_filter_2);

		  output.putExtra("date_filter_2_option", option_spinner.getSelectedItemPosition());
		  output.putExtra("date_filter_2_date", filter_text.getText().toString());
		  
		  if(option_spinner.getSelectedItemPosition() != 0 && !dateDisp.IsDateFormatValid(filter_text.getText().toString())){
			  badDate = true;
		  }

		  //Get index into run type IDs array to retrieve the ID and pass to previous activity
		  option_spinner = (Spinner) findViewById(R.id.run_type_spinner);

		  // The selected position picks the ID at the same index of runTypeIDs; the ID is sent
		  // even when the type filter is off.
		  output.putExtra("run_type_selected", runTypeIDs[option_spinner.getSelectedItemPosition()]);

		  //DISTANCE
		  option_spinner = (Spinner) findViewById(R.id.distance_option);

		  filter_text = (EditText) findViewById(R.id.distance_EditText);

		  output.putExtra("distance_option", option_spinner.getSelectedItemPosition());
		  // Distance, heart rate and rating are sent as raw text with no parsing or checking here.
		  output.putExtra("distance", filter_text.getText().toString());

		  //HEARTRATE
		  option_spinner = (Spinner) findViewById(R.id.heartrate_option);

		  filter_text = (EditText) findViewById(R.id.heartrate_EditText);

		  output.putExtra("heartrate_option", option_spinner.getSelectedItemPosition());
		  output.putExtra("heartrate", filter_text.getText().toString());

		  //RATING
		  option_spinner = (Spinner) findViewById(R.id.rating_option);

		  filter_text = (EditText) findViewById(R.id.rating_EditText);

		  output.putExtra("rating_option", option_spinner.getSelectedItemPosition());
		  output.putExtra("rating", filter_text.getText().toString());

		  //NOTE
		  filter_text = (EditText) findViewById(R.id.note_text);

		  output.putExtra("note_text", filter_text.getText().toString());

		  // A bad date takes priority over the no-filter message; in both failing cases the
		  // activity stays open so the user can correct the input.
		  if(active && !badDate){
			  output.putExtra("active", true);
			  setResult(RESULT_OK, output);
			  finish();
		  }else if(badDate){
			  Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_date_toast, Toast.LENGTH_LONG);
			  toast.show();
		  }else{
			  Toast toast = Toast.makeText(getApplicationContext(), R.string.no_filter_toast, Toast.LENGTH_LONG);
			  toast.show();
		  }
		  
	  }

	  public void ClearButtonClick(View v){
		  
		  Intent output = new Intent();
		  
		  // Only the active flag is sent, so the receiver should read nothing else from this
		  // result.
		  output.putExtra("active", false);
		  
		  setResult(RESULT_OK, output);
		  finish();
	  }

}
