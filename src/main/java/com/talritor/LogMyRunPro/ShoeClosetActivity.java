/*
 * Shows every shoe as a list row and rebuilds that list on each resume. UpdateDisplay builds
 * parallel arrays from three sources: the shoe table, the default-shoe preference and a per-shoe
 * image file, plus the run table for mileage. It then hands the arrays to ShoeListAdapter. The
 * floating button and a row tap open EditShoeActivity, where the "new" extra picks create or edit
 * and "shoe_key" carries the row id. A long press offers set-default, edit or delete, and delete
 * runs through a confirmation dialog and then DeleteShoe.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.FileInputStream;
import java.io.IOException;

public class ShoeClosetActivity extends AppCompatActivity {


    ListView shoeListView;
    ShoeListAdapter listAdapter;

    private String mMenuText[];
    private String mMenuSummary[];
    private int mMenuIcons[];

    /**
     * Parallel arrays with one slot per shoe row, in cursor order, so list position i refers to
     * slot i of each array. The row listeners read shoeIDs by position, so these arrays must be
     * rebuilt together with the adapter.
     */
    private int shoeIDs[];
    private String shoeTitles[];
    private String shoeDescription[];
    /**
     * The shoe's stored old_miles value, a starting distance in miles that is added before the run
     * distances are summed.
     */
    private double shoeOldMiles[];
    /**
     * Finished display text for each shoe: its total distance rounded to two decimals, with a unit
     * word.
     */
    private String shoeMileage[];
    private String shoeImages[];
    private boolean shoeRetired[];
    private boolean shoeDefault[];

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoe_closet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Add the little back button on the toolbar to get out of the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list listeners are attached in UpdateDisplay, not here, because the list is rebuilt
        // on every resume.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShoeClosetActivity.this, EditShoeActivity.class);
                // With "new" set to true, no shoe_key is sent, so the editor starts with no
                // existing shoe.
                intent.putExtra("new",true);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that, after EditShoeActivity adds or changes a shoe,
        // the list shows the change on return.
        UpdateDisplay();
    }

    /**
     * Reopens both databases, recomputes every array and replaces the adapter. It is called on
     * resume and after a set-default or delete, so the listeners are re-attached each time.
     */
    private void UpdateDisplay() {
        PreferenceHelper prefManager = new PreferenceHelper(this);

        shoeListView = (ListView)findViewById(R.id.listView1);

        shoeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ShoeClosetActivity.this, EditShoeActivity.class);
                intent.putExtra("new",false);
                // Maps the tapped position to the shoe's database _id through the array built in
                // the same pass as the adapter.
                intent.putExtra("shoe_key", shoeIDs[position]);
                startActivity(intent);
            }
        });

        shoeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final CharSequence[] items = {"Set as default", "Edit shoe", "Delete shoe"};

                AlertDialog.Builder builder1 = new AlertDialog.Builder(ShoeClosetActivity.this);
                builder1.setTitle("Pick an action");

                builder1.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            PreferenceHelper prefs = new PreferenceHelper(ShoeClosetActivity.this);
                            // Saving the id and redrawing moves the default badge to this row,
                            // because the default flags are recomputed from the preference.
                            prefs.setDefaultShoeID(shoeIDs[position]);
                            UpdateDisplay();
                        } else if (item == 1){
                            Intent intent = new Intent(ShoeClosetActivity.this, EditShoeActivity.class);
                            intent.putExtra("new",false);
                            intent.putExtra("shoe_key", shoeIDs[position]);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(ShoeClosetActivity.this);
                            builder1.setTitle("Delete this shoe?");

                            builder1.setCancelable(true);
                            builder1.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface
                                                                    dialog, int id) {
                                            // The position captured from the long press picks the
                                            // shoe to delete. The list is then rebuilt so that the
                                            // positions match the remaining rows.
                                            DeleteShoe(shoeIDs[position]);
                                            UpdateDisplay();
                                        }
                                    });

                            builder1.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();

                        }
                    }
                });
                AlertDialog alert1 = builder1.create();
                alert1.show();


                return true;
            }
        });

        ShoeDBHelper shoeDB = new ShoeDBHelper(this);
        shoeDB.open();

        Cursor cursor = shoeDB.query_all();
        // On an empty table the cursor starts after the last row, so the loop below is skipped and
        // every array has length zero.
        cursor.moveToFirst();

        int activeShoeID = prefManager.getDefaultShoeID();

        // store all titles in a save-able array
        shoeIDs = new int[cursor.getCount()];
        shoeTitles = new String[cursor.getCount()];
        shoeDescription = new String[cursor.getCount()];
        shoeOldMiles = new double[cursor.getCount()];
        shoeMileage = new String[cursor.getCount()];
        shoeImages = new String[cursor.getCount()];
        shoeRetired = new boolean[cursor.getCount()];
        shoeDefault = new boolean[cursor.getCount()];

        int i = 0;


        while (cursor.isAfterLast() == false) {
            // Column indexes follow the table layout in ShoeDBHelper: 0 _id, 1 title, 2
            // description, 3 retired, 4 old_miles. Version 2 appends old_miles as the last column,
            // so index 4 holds on both fresh and upgraded databases.
            shoeIDs[i] = cursor.getInt(0);
            shoeTitles[i] = cursor.getString(1);
            shoeDescription[i] = cursor.getString(2);
            shoeOldMiles[i] = cursor.getDouble(4);
            if (cursor.getInt(3) == 1) {
                shoeRetired[i] = true;
            } else {
                shoeRetired[i] = false;
            }

            // An empty description is swapped for placeholder text so the row never shows a blank
            // line.
            if (shoeDescription[i].length() == 0) {
                shoeDescription[i] = "No description.";
            }

            // Only the row whose id equals the saved preference is flagged. After DeleteShoe
            // resets the preference to 0, no autoincrement id matches, so no row is flagged.
            if (shoeIDs[i] == activeShoeID) {
                shoeDefault[i] = true;
            } else {
                shoeDefault[i] = false;
            }

            // Only use the image path if the file can be opened.
            try {
                // Opening and at once closing the stream only checks that the file can be read.
                // For id 7 the path is <filesDir>/shoe7.PNG, and an empty string tells the adapter
                // to show the default icon instead.
                new FileInputStream(getFilesDir().toString() + "/" + "shoe" + shoeIDs[i] + ".PNG").close();
                shoeImages[i] = getFilesDir().toString() + "/" + "shoe" + shoeIDs[i] + ".PNG";
            } catch (IOException e) {
                e.printStackTrace();
                shoeImages[i] = "";
            }

            cursor.moveToNext();
            i++;
        }

        cursor.close();
        shoeDB.close();

        RunDBHelper runDB = new RunDBHelper(this);
        runDB.open();

        i = 0;
        double shoeTotalMiles;

        while (i < shoeIDs.length) {

            // A false unit setting means miles; otherwise the stored miles are converted at
            // 1.609344 km per mile. For example, 100 old miles becomes 160.9344 km.
            if (prefManager.getDistanceUnits() == false)
                shoeTotalMiles = shoeOldMiles[i];
            else {
                shoeTotalMiles = shoeOldMiles[i] * 1.609344;
            }

            // Adds column 4 of each run linked to this shoe, treated as miles and converted the
            // same way as the starting distance.
            cursor = runDB.query_shoe(shoeIDs[i]);
            cursor.moveToFirst();

            double transMileage;

            while (cursor.isAfterLast() == false) {

                if (prefManager.getDistanceUnits() == false)
                    transMileage = cursor.getFloat(4);
                else {
                    transMileage = cursor.getFloat(4);
                    transMileage *= 1.609344;
                }
                shoeTotalMiles += transMileage;
                cursor.moveToNext();
            }
            cursor.close();

            // Math.rint(x*100)/100 keeps two decimals. For example, 12.3456 becomes 1234.56,
            // rounds to 1235 and shows as 12.35; an exact half rounds to even, so 0.125 becomes
            // 0.12.
            if (prefManager.getDistanceUnits() == false)
                shoeMileage[i] = String.valueOf(Math.rint(shoeTotalMiles*100)/100) + " miles on these shoes.";
            else
                shoeMileage[i] = String.valueOf(Math.rint(shoeTotalMiles*100)/100) + " km on these shoes.";

            i++;
        }




        // The adapter receives the arrays themselves, so a later UpdateDisplay allocates new
        // arrays and sets a new adapter instead of changing these.
        listAdapter = new ShoeListAdapter(this, shoeTitles, shoeDescription, shoeMileage, shoeRetired, shoeDefault, shoeImages);
        shoeListView.setAdapter(listAdapter);

        runDB.close();
    }

    /**
     * Removes the shoe row first, then unlinks its runs, then clears the default if it pointed
     * here. The caller redraws afterwards.
     */
    void DeleteShoe(int shoeID) {
        ShoeDBHelper shoeDB = new ShoeDBHelper(this);
        shoeDB.open();

        shoeDB.deleteSingle(shoeID);

        shoeDB.close();

        RunDBHelper runDB = new RunDBHelper(this);
        runDB.open();

        Cursor cursor = runDB.query_shoe(shoeID);
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            // Runs are not deleted here; each run row returned for this shoe is passed to
            // removeShoe by its first column.
            runDB.removeShoe(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        runDB.close();

        PreferenceHelper prefManager = new PreferenceHelper(this);
        if (prefManager.getDefaultShoeID() == shoeID) {
            // 0 matches no autoincrement id, so after the reset no row shows the default badge.
            prefManager.setDefaultShoeID(0);
        }

        Context context = getApplicationContext();

        // Tell the user about what we did.
        Toast toast = Toast.makeText(context, "Deleted this shoe.", Toast.LENGTH_LONG);
        toast.show();
    }
}
