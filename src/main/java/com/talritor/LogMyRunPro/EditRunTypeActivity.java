/*
 * Adds, renames or deletes one run type. The launching intent carries a "new" flag and a
 * "run_type_key". In edit mode the title is loaded from that type's row, and the delete button
 * shows only for a positive key. AddRunTypeClick saves through insert or update and finishes on a
 * non-negative result. Delete asks for confirmation, removes the type row and then clears the type
 * from every run that used it. Each database use opens a helper and closes it within the same
 * method.
 */
package com.talritor.LogMyRunPro;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class EditRunTypeActivity extends AppCompatActivity {

	int run_type_key = 0;
	boolean new_bool = true;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.run_type_detail);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// get parameters
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the intent has no extras, which would throw here; a missing
		// entry reads as false or 0, which means edit mode for key 0.
		new_bool = bundle.getBoolean("new");
		run_type_key = bundle.getInt("run_type_key");
		
		EditText editTitle = new EditText(this);
		Button addButton = new Button(this);

		if (new_bool == true)
		{
			addButton = (Button) findViewById(R.id.addButton);
			addButton.setText(R.string.add_type);
			
			Button deleteButton = (Button) findViewById(R.id.deleteButton);
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			addButton = (Button) findViewById(R.id.addButton);
			addButton.setText(getString(R.string.update_type));
			
			// Keys of 0 or below keep the delete button hidden, so such a type can be renamed but
			// not removed here.
			if (run_type_key > 0)
			{
				Button deleteButton = (Button) findViewById(R.id.deleteButton);
				deleteButton.setVisibility(View.VISIBLE);
			}
			else
			{
				Button deleteButton = (Button) findViewById(R.id.deleteButton);
				deleteButton.setVisibility(View.GONE);
			}
			
			RunTypeDBHelper dbHelper = new RunTypeDBHelper(this);
			dbHelper.open();
			
			Cursor rowCursor = dbHelper.query_key(run_type_key);
			// Assumes the key matches a row; on an empty cursor, getString throws. Column 1 holds
			// the title that fills the text box.
			rowCursor.moveToFirst();
			
			editTitle = (EditText) findViewById(R.id.editText2);
			editTitle.setText(rowCursor.getString(1));
			
			rowCursor.close();
			
			dbHelper.close();
		}	
		
		editTitle = (EditText) findViewById(R.id.editText2);
		editTitle.requestFocus();
	}
	
	public void AddRunTypeClick (View view)
	{
		long result = 0;
		RunTypeDBHelper dbHelper = new RunTypeDBHelper(this);
		dbHelper.open();
		EditText editTitle = new EditText(this);
		
		editTitle = (EditText) findViewById(R.id.editText2);
		
		String titleStr = editTitle.getText().toString();
		
		String toastString = "Run type added.";
		if (new_bool == true)
		{
			result = dbHelper.insert(titleStr);
		}
		else
		{
			result = dbHelper.update(run_type_key, titleStr);
			toastString = "Run type updated.";
		}
		
		dbHelper.close();
		
		// -1 and -2 replace the success text with these reasons; any other negative value keeps
		// the success text, yet the screen stays open, because only results of 0 or more finish
		// it.
		if (result == -1)
			toastString = "Title cannot be blank.";
		else if (result == -2)
			toastString = "Title is the same as another run type.";

		Toast toast = Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG);
		toast.show();
		
		if (result >= 0)
		{
			finish();
		}
	}
	
	public void DeleteRunTypeClick (View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this run type?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   ExecuteDelete();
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
	
	private void ExecuteDelete ()
	{
		RunTypeDBHelper dbHelper = new RunTypeDBHelper(this);
		dbHelper.open();
		
		// The type row is removed first; then column 0 of each run row that has this type is
		// passed to removeRunType, which clears the type from that run.
		dbHelper.deleteSingle(run_type_key);
		
		dbHelper.close();
		
		RunDBHelper runHelper = new RunDBHelper(this);
		runHelper.open();
		
		Cursor runCursor = runHelper.query_run_type(run_type_key);
		runCursor.moveToFirst();
		while (runCursor.isAfterLast() == false) {
			runHelper.removeRunType(runCursor.getInt(0));
			runCursor.moveToNext();
		}
		runCursor.close();
		runHelper.close();
		
		Toast toast = Toast.makeText(getApplicationContext(), "Deleted the run type.", Toast.LENGTH_LONG);
		toast.show();
		
		finish();
	}
}
