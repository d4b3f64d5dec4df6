package com.talritor.LogMyRunPro;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Adds a shoe when the extra "new" is true, otherwise edits the shoe whose id is in "shoe_key".
 * Old miles are stored in miles and shown and entered in the user's distance units.
 */
public class EditShoeActivity extends AppCompatActivity {

	int shoe_key = 0;
	boolean new_bool = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_shoe);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// get parameters
		Bundle bundle = this.getIntent().getExtras();
		new_bool = bundle.getBoolean("new");
		shoe_key = bundle.getInt("shoe_key");

		DistanceDisplayHelper distanceDisplayHelper = new DistanceDisplayHelper(this);

		TextView unitsText = (TextView) findViewById(R.id.oldMilesUnits);
		unitsText.setText(distanceDisplayHelper.GetDistanceUnits());

		Button addButton = (Button) findViewById(R.id.addShoeButton);

		if (new_bool == true)
		{
			addButton.setText(R.string.edit_shoe_add);
		}
		else
		{
			addButton.setText(R.string.edit_shoe_update);

			ShoeDBHelper dbHelper = new ShoeDBHelper(this);
			dbHelper.open();

			Cursor rowCursor = dbHelper.query_key(shoe_key);
			// Columns: 0 _id, 1 title, 2 description, 3 retired, 4 old_miles.
			rowCursor.moveToFirst();

			((EditText) findViewById(R.id.shoeTitleEditText)).setText(rowCursor.getString(1));
			((EditText) findViewById(R.id.shoeDescriptionEditText)).setText(rowCursor.getString(2));
			((CheckBox) findViewById(R.id.retiredCheckBox)).setChecked(rowCursor.getInt(3) == 1);
			((EditText) findViewById(R.id.oldMilesEditText)).setText(distanceDisplayHelper.GetDistanceNumber(rowCursor.getDouble(4)));

			rowCursor.close();

			dbHelper.close();
		}
	}

	/**
	 * Insert and update results: -1 means blank title, -2 means a title another shoe has, and 0 or
	 * more means success, which closes the screen.
	 */
	public void AddShoeClick (View view)
	{
		long result = 0;

		String titleStr = ((EditText) findViewById(R.id.shoeTitleEditText)).getText().toString();
		String descStr = ((EditText) findViewById(R.id.shoeDescriptionEditText)).getText().toString();
		boolean retired = ((CheckBox) findViewById(R.id.retiredCheckBox)).isChecked();

		// Blank counts as 0.
		double oldMiles = 0.0;
		EditText editOldMiles = (EditText) findViewById(R.id.oldMilesEditText);
		if (!editOldMiles.getText().toString().trim().equals(""))
			oldMiles = Double.valueOf(editOldMiles.getText().toString());
		// Stored in miles, so a km entry is converted as EditRunActivity converts distances.
		PreferenceHelper ph = new PreferenceHelper(this);
		if (ph.getDistanceUnits())
			oldMiles = oldMiles/1.609344;

		ShoeDBHelper dbHelper = new ShoeDBHelper(this);
		dbHelper.open();

		String toastString = "Shoe added.";
		if (new_bool == true)
		{
			result = dbHelper.insert(titleStr, descStr, retired, oldMiles);
		}
		else
		{
			result = dbHelper.update(shoe_key, titleStr, descStr, retired, oldMiles);
			toastString = "Shoe updated.";
		}

		dbHelper.close();

		if (result == -1)
			toastString = "Title cannot be blank.";
		else if (result == -2)
			toastString = "Title is the same as another shoe.";

		Toast toast = Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_LONG);
		toast.show();

		if (result >= 0)
		{
			finish();
		}
	}
}
