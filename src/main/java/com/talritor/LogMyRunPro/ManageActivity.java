/*
 * Presents a settings menu as a list whose rows open other screens or show dialogs that change
 * distance units, date format, ad state or consent, or delete all runs. Each time the screen
 * resumes, UpdateDisplay rebuilds three parallel arrays of row title, summary and icon, binds them
 * through a list adapter, and installs a click listener whose switch maps row positions to
 * actions. Row order in the arrays and the case numbers therefore have to stay aligned. The class
 * also holds helpers that write runs to a semicolon-separated export.dat and copy the three
 * database files to and from a folder on external storage. A worker thread reads import.dat,
 * inserts each valid row and reports the outcome back through a Handler message.
 */
package com.talritor.LogMyRunPro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class ManageActivity extends AppCompatActivity {

    /**
     * Row titles. Index i of this array, mMenuSummary and mMenuIcons describes the same row, and
     * that index is the position the click listener switches on.
     */
    private String[] mMenuText;
    private String[] mMenuSummary;
    private int[] mMenuIcons;
    ProgressDialog progDialog;
    ProgressThread progThread;

    ListView taskListView;
    MainListAdapter listAdapter;
    /**
     * Set by UpdateDisplay from the ad helper and false at start. If the helper throws
     * NameNotFoundException, it keeps whatever value the previous call left. It picks both the
     * label of the last row and which dialog that row opens.
     */
    boolean showAds = false;

    /**
     * Holds the text typed into the promo dialog on the most recent OK press; each press
     * overwrites it.
     */
    String promoCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, since getSupportActionBar returns the toolbar installed
        // on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilding here picks up unit, date-format or ad changes made on other screens, because
        // the summaries are read fresh from the helpers on every call.
        UpdateDisplay();
    }

    /**
     * Reads the ad state, builds the nine-row menu for that state, sets a new adapter and replaces
     * the item click listener. The unit and date dialogs call it again so their rows show the new
     * summary at once.
     */
    private void UpdateDisplay(){


        taskListView = (ListView) findViewById(R.id.listView1);
        AdHelperFunction adHelper = new AdHelperFunction(getApplicationContext());
        try {
            // areAdsEnabled can throw NameNotFoundException, which is caught below. MobileAds is
            // initialized only when ads are on, and again on every call that finds them on.
            showAds = adHelper.areAdsEnabled();
            if (showAds) {
                MobileAds.initialize(this, this.getResources().getString(R.string.admob_real_app_id));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //guarantees that this is refreshed every time in case units or date format has changed
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);
        DistanceDisplayHelper distanceHelper = new DistanceDisplayHelper(this);
        // For example, if GetDistanceUnits returns "miles", row 1's summary reads "Change from
        // miles".
        String distanceSummary = "Change from " + distanceHelper.GetDistanceUnits();
        String dateSummary = "Change from " + dateHelper.ReturnFormatString();

        // Both branches build exactly nine rows with the same first eight entries. Only row 8's
        // title, summary and icon differ, and case 8 below reads the same showAds to choose its
        // action.
        if (showAds == false) {
            // If ads are disabled, the last menu option lets the user enable them again.
            mMenuText = new String[]{"Configure run types", "Set distance units", "Set date format", "Import/Export Data",
                    "Backup/Restore DB", "Clear Data", "Reset Privacy Consent", "About", "Enable Ads"};
            mMenuSummary = new String[]{"Add and remove types of runs", distanceSummary, dateSummary,
                    "Import/export run data from a semi-colon separated data file",
                    "Backup/restore databases for transferring data between phones",
                    "Delete all run data from your phone",
                    "Allows user to reset privacy consent selection",
                    "Information about the app and install",
                    "Start serving ads within the app"};
            mMenuIcons = new int[]{R.drawable.ic_menu_track, R.drawable.ic_menu_units, R.drawable.ic_menu_my_calendar,
                    R.drawable.ic_menu_save, R.drawable.ic_menu_upload, R.drawable.ic_menu_delete,
                    R.drawable.ic_vpn_key_black_24dp, R.drawable.ic_menu_info_details,
                    R.drawable.ic_no_add_small};
        }
        else {
            mMenuText = new String[]{"Configure run types", "Set distance units", "Set date format", "Import/Export Data",
                    "Backup/Restore DB", "Clear Data", "Reset Privacy Consent", "About", "Enter Promo Code"};
            mMenuSummary = new String[]{"Add and remove types of runs", distanceSummary, dateSummary,
                    "Import/export run data from a semi-colon separated data file",
                    "Backup/restore databases for transferring data between phones",
                    "Delete all run data from your phone",
                    "Allows user to reset privacy consent selection",
                    "Information about the app and install",
                    "Remove ads by entering promo code"};
            mMenuIcons = new int[]{R.drawable.ic_menu_track, R.drawable.ic_menu_units, R.drawable.ic_menu_my_calendar,
                    R.drawable.ic_menu_save, R.drawable.ic_menu_upload, R.drawable.ic_menu_delete,
                    R.drawable.ic_vpn_key_black_24dp, R.drawable.ic_menu_info_details,
                    R.drawable.ic_local_offer_gray_24dp};
        }

        // Each refresh sets a new adapter instead of updating the old one, so the list always
        // reflects the arrays just built.
        listAdapter = new MainListAdapter(this, mMenuText, mMenuSummary, mMenuIcons);
        taskListView.setAdapter(listAdapter);

        // The positions in the switch are fixed offsets into the arrays above. Inserting or
        // reordering a row means renumbering these cases.
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                final String folder_main = Environment.getExternalStorageDirectory() + "/Log My Run Pro/";
                Intent intent;
                // Created on each click and declared final so the dialog callbacks below can
                // capture it.
                final PreferenceHelper prefHelper = new PreferenceHelper(ManageActivity.this);

                switch (position) {
                    case 0:
                        intent = new Intent(ManageActivity.this, RunTypeListActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        // The item index maps to the flag passed to saveDistanceUnits: 0 (miles)
                        // stores false and 1 (kilometers) stores true.
                        final CharSequence[] units = {"Set to miles", "set to kilometers"};
                        AlertDialog.Builder unitDialog = new AlertDialog.Builder(ManageActivity.this);
                        unitDialog.setTitle("Pick a distance unit");
                        unitDialog.setItems(units, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) prefHelper.saveDistanceUnits(false);
                                else prefHelper.saveDistanceUnits(true);
                                //updates the display which included the update to distance unit change summary
                                UpdateDisplay();
                            }
                        });
                        AlertDialog unitSelectionAlert = unitDialog.create();
                        unitSelectionAlert.show();
                        break;
                    case 2:
                        // The chosen index, 0 to 3 in this list's order, is passed unchanged to
                        // saveDateFormat, so reordering these labels changes which format each
                        // stored value means.
                        final CharSequence[] dateFormatString = {"Set to mm/dd/yyyy", "Set to dd/mm/yyyy", "Set to yyyy/mm/dd",
                                "Set to yyyy/dd/mm"};
                        AlertDialog.Builder dateDialog = new AlertDialog.Builder(ManageActivity.this);
                        dateDialog.setTitle("Pick a date format");
                        dateDialog.setItems(dateFormatString, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                prefHelper.saveDateFormat(item);

                                //updates the display so change shows up in adapter on Set Date Format row
                                UpdateDisplay();
                            }
                        });
                        AlertDialog dateSelectionAlert = dateDialog.create();
                        dateSelectionAlert.show();
                        break;
                    case 3:
                        intent = new Intent(ManageActivity.this, ImportExportActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(ManageActivity.this, BackupRestoreActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        AlertDialog.Builder builder = new AlertDialog.Builder(ManageActivity.this);
                        // setCancelable(false) stops the back key and outside touches from closing
                        // the dialog, so only Yes or No closes it. Yes calls deleteAllData
                        // straight away, with no further prompt.
                        builder.setMessage("It is highly recommended that you backup all data prior to deleting.  " +
                                "Are you sure you want to delete all run data?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteAllData();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    case 6:
                        // Resets the stored consent status for ad collection.
                        ConsentInformation consentInformation = ConsentInformation.getInstance(ManageActivity.this);
                        // The consent library's status and the app's own stored preference are
                        // both reset so the two records agree; the toast then confirms the reset.
                        consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
                        prefHelper.setConsent(PreferenceHelper.CONSENT_UNKNOWN);
                        Toast.makeText(getApplicationContext(), getString(R.string.consent_selection_reset),
                                Toast.LENGTH_LONG).show();
                        break;
                    case 7:
                        intent = new Intent(ManageActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 8: // Enable ads (if not already enabled) or enter promo code if user has ads enabled
                        // This is the showAds captured by the last UpdateDisplay, the same value
                        // that chose this row's label.
                        if (showAds == false) {
                            final AlertDialog.Builder alertEnableAds = new AlertDialog.Builder(ManageActivity.this);
                            alertEnableAds.setMessage("This will enable ads that were disabled via a purchase" +
                                    " or ad video. Are you sure you want to enable ads?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            AdHelperFunction adHelper = new AdHelperFunction(ManageActivity.this);
                                            // The menu is not rebuilt here, so row 8 keeps its
                                            // label and action until UpdateDisplay runs again, for
                                            // example on the next onResume.
                                            adHelper.enableAds();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog enableAdsAlert = alertEnableAds.create();
                            enableAdsAlert.show();
                        }
                        else { // If ads are enabled, user can disable by entering a promo code
                            AlertDialog.Builder builderPromo = new AlertDialog.Builder(ManageActivity.this);
                            builderPromo.setTitle("Please enter your promo code:");
                            // Set up the input
                            final EditText input = new EditText(ManageActivity.this);
                            // Specify the type of input expected
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builderPromo.setView(input);
                            // Set up the buttons
                            builderPromo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    promoCode = input.getText().toString();
                                    // The comparison ignores case, so "RUNFREE365" also matches.
                                    // Text matching neither code shows the invalid-code toast and
                                    // changes nothing. As with enabling ads, the menu is not
                                    // refreshed after a match.
                                    if (promoCode.equalsIgnoreCase("runfree365")) {
                                        AdHelperFunction adHelper = new AdHelperFunction(ManageActivity.this);
                                        adHelper.removeAdsForOneYear();
                                        Toast.makeText(ManageActivity.this,
                                                getString(R.string.ads_removed_for_one_year), Toast.LENGTH_LONG).show();
                                    }
                                    else if (promoCode.equalsIgnoreCase("runfree3650")) {
                                        AdHelperFunction adHelper = new AdHelperFunction(ManageActivity.this);
                                        adHelper.removeAdsForTenYears();
                                        Toast.makeText(ManageActivity.this,
                                                R.string.ads_removed_ten_years, Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        Toast.makeText(ManageActivity.this,
                                                R.string.invalid_promo_code, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            builderPromo.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            // show() on the builder creates and shows the dialog in one step; the
                            // other dialogs call create first.
                            builderPromo.show();
                        }
                        break;
                    default:
                        // Both menu variants have exactly nine rows, so this case runs only if the
                        // adapter reports a position beyond 8.
                        Toast.makeText(getApplicationContext(), "Debug, invalid menu selection",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Reads the run types into parallel id and name arrays for the footer legend. It then writes a
     * header line, one line per run, and comment lines describing each column. The run cursor and
     * run database are closed after the try block, so they are released even when a write throws.
     */
    private void exportDataFile() {
        /*****************************************************************************
         * Write all runs to export.dat in the Log My Run Pro folder on the SD card  *
         *****************************************************************************/
        RunDBHelper dbHelper = new RunDBHelper(this);
        dbHelper.open();

        RunTypeDBHelper runTypeHelper;
        runTypeHelper = new RunTypeDBHelper(this);
        runTypeHelper.open();
        Cursor run_types = runTypeHelper.query_all();
        // Both arrays are sized by the cursor count and filled in cursor order, reading column 0
        // as the id and column 1 as the name.
        int[] ids = new int[run_types.getCount()];
        String[] names = new String[run_types.getCount()];
        run_types.moveToFirst();
        int iterator_value = 0;
        while (!run_types.isAfterLast()){
            ids[iterator_value] = run_types.getInt(0);
            names[iterator_value] = run_types.getString(1);
            run_types.moveToNext();
            iterator_value++;
        }
        run_types.close();
        runTypeHelper.close();

        /*****************************************************************************
         * Questionable from an efficiency standpoint, but use a wide swath of dates *
         * to guarantee that all runs are pulled from the database, even if          *
         * incorrectly entered.                                                      *
         *****************************************************************************/
        Cursor runsToExport = dbHelper.query_date("01/01/1900", "12/31/2300");
        // On an empty cursor isAfterLast is already true, so the loop below writes no run lines
        // and the file holds only the header and footer.
        runsToExport.moveToFirst();
        Log.w("debug", "Number of runs to export:" + runsToExport.getCount());

        String folder = Environment.getExternalStorageDirectory() + "/Log My Run Pro";
        File folderCheck = new File(folder);
        // The result of mkdir is not checked. If the folder still doesn't exist, opening the
        // writer throws, and the catch below prints the trace.
        if (!folderCheck.isDirectory()) {
            folderCheck.mkdir();
        }
        // Passing false truncates any previous export.dat instead of appending; the writer is
        // closed however the export ends.
        try (FileWriter writer = new FileWriter(folder + "/export.dat", false))
        {
            writer.write("#Date; Time of Day; Type; Distance; Duration; Pace; Heart Rate; Rating; Notes\n");

            writer.flush();
            while (!runsToExport.isAfterLast()) {
                // Cursor columns are written in header order: 1 date, 2 time of day, 3 type, 4
                // distance, 5 duration, 6 pace, 9 heart rate, 11 rating, 7 notes. Notes come last,
                // the one field the importer's split limit lets hold semicolons.
                writer.write(runsToExport.getString(1) + ";" + runsToExport.getString(2) + ";" +
                        runsToExport.getString(3) + ";" +
                        runsToExport.getString(4) + ";" + runsToExport.getString(5) + ";" +
                        runsToExport.getString(6) + ";" + runsToExport.getString(9) + ";" +
                        runsToExport.getString(11) + ";" +
                        runsToExport.getString(7) +
                        "\n");
                runsToExport.moveToNext();
            }
            String toastMessage = "Exported the file to " + Environment.getExternalStorageDirectory() + "/Log My Run Pro/export.dat";
            // The toast appears once the run lines are written, before the footer. If a footer
            // write then throws, the toast has already shown and the file ends early.
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
            writer.write("#Date needs to be formatted YYYY-MM-DD, e.g. 2012-03-08 for 2012 March 08\n");
            writer.write("#Time of Day shall be an integer between 0-23 corresponding to the hour on a 24 HR clock\n");

            int ctr = 0;
            String type_string = "#Type is an integer enumeration.  ";
            // Legend example: ids {1, 2} with names {Easy, Long} give "#Type is an integer
            // enumeration.  1-Easy, 2-Long, ", including the trailing comma and space.
            while (ctr < ids.length) {
                type_string = type_string + ids[ctr] + "-" + names[ctr]  +", ";
                ctr++;
            }

            writer.write(type_string + "\n");
            writer.write("#Distance can be any decimal number\n");
            writer.write("#Duration is an integer number of seconds of the run\n");
            writer.write("#Pace is ignored.  It is recalculated upon import\n");
            writer.write("#Heart rate is the average heart rate recorded for the run.\n");
            writer.write("#Rating is the number of stars between 0-5 given for the run.\n");
            writer.write("#Notes is a plain text field about the run\n");

            writer.flush();
            // try-with-resources closes the writer again on exit; closing a FileWriter a second
            // time has no effect.
            writer.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        runsToExport.close();
        dbHelper.close();
    }

    private void deleteAllData(){
        // Only RunDBHelper.deleteAll is called, so run types read through RunTypeDBHelper are left
        // as they are.
        RunDBHelper dbHelper = new RunDBHelper(this);
        dbHelper.open();
        dbHelper.deleteAll();
        dbHelper.close();
        Toast.makeText(getApplicationContext(), "All data from the database has been deleted.", Toast.LENGTH_LONG).show();
    }

    /**
     * Linear scan that returns true on the first matching id. An empty array returns false for
     * every id, so every imported type falls back to 0 when no types are configured.
     */
    private boolean RunTypeValid(int[] RunTypeIDs, int proposedID){
        int ctr = 0;
        while (ctr < RunTypeIDs.length) {
            if (proposedID == RunTypeIDs[ctr]) return true;
            ctr++;
        }
        return false;
    }

    /**
     * Copies the three database files to the Log My Run Pro folder. java.io.File collapses the
     * doubled slashes into single separators. An exception stops the copies and shows the error.
     */
    private void backupDBs() {
        // Counts database files copied. The success toast needs all three, so a missing source
        // file silently skips that copy and suppresses the message without showing an error.
        int success = 0;
        FileChannel src = null;
        FileChannel dst = null;
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If external storage is not writable, nothing is copied and no message is shown.
            if (sd.canWrite()) {
                File sourceRunDB = new File(data,"//data//com.talritor.LogMyRunPro//databases//run_log");
                File sourceShoeDB = new File(data,"//data//com.talritor.LogMyRunPro//databases//run_log_shoe");
                File sourceTypeDB = new File(data,"//data//com.talritor.LogMyRunPro//databases//run_log_type");
                File destinationRunDB = new File(sd,"//Log My Run Pro//run_log");
                File destinationShoeDB = new File(sd,"//Log My Run Pro//run_log_shoe");
                File destinationTypeDB = new File(sd,"//Log My Run Pro//run_log_type");

                if (sourceRunDB.exists()) {
                    // FileOutputStream truncates the destination before transferFrom copies
                    // src.size() bytes from position 0, so a smaller source leaves no stale tail
                    // from an earlier backup.
                    src = new FileInputStream(sourceRunDB).getChannel();
                    dst = new FileOutputStream(destinationRunDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success++;
                }

                if (sourceShoeDB.exists()) {
                    src = new FileInputStream(sourceShoeDB).getChannel();
                    dst = new FileOutputStream(destinationShoeDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success++;
                }

                if (sourceTypeDB.exists()) {
                    src = new FileInputStream(sourceTypeDB).getChannel();
                    dst = new FileOutputStream(destinationTypeDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success++;
                }

                if (success == 3)
                    Toast.makeText(getApplicationContext(), "Database backup to Log My Run Pro folder on SD card",
                                Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Database backup failed. " + e.toString(), Toast.LENGTH_LONG).show();
            // src and dst hold the channels of the copy in progress, or already closed ones from
            // earlier copies. Closing a closed channel does nothing, and errors raised while
            // closing are ignored.
            try { if (src != null) src.close(); if (dst != null) dst.close(); } catch (Exception closeError) { }
        }
    }

    /**
     * Copies the files from the external folder over the database files in the app's data
     * directory, the reverse direction of backupDBs. Each copy is attempted only when the database
     * file already exists in the data directory. A missing backup file then makes FileInputStream
     * throw, which skips the remaining copies.
     */
    private void restoreDBs() {
        int success = 0;
        FileChannel src = null;
        FileChannel dst = null;
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // Only the writability of external storage is tested, as in backupDBs, although this
            // method reads from it.
            if (sd.canWrite()) {
                File destinationRunDB = new File(data,"//data//com.talritor.LogMyRunPro//databases//run_log");
                File destinationShoeDB = new File(data,"//data//com.talritor.LogMyRunPro//databases//run_log_shoe");
                File destinationTypeDB = new File(data,"//data//com.talritor.LogMyRunPro//databases//run_log_type");
                File sourceRunDB = new File(sd,"//Log My Run Pro//run_log");
                File sourceShoeDB = new File(sd,"//Log My Run Pro//run_log_shoe");
                File sourceTypeDB = new File(sd,"//Log My Run Pro//run_log_type");

                if (destinationRunDB.exists()) {
                    src = new FileInputStream(sourceRunDB).getChannel();
                    dst = new FileOutputStream(destinationRunDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success++;
                }

                if (destinationShoeDB.exists()) {
                    src = new FileInputStream(sourceShoeDB).getChannel();
                    dst = new FileOutputStream(destinationShoeDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success++;
                }

                if (destinationTypeDB.exists()) {
                    src = new FileInputStream(sourceTypeDB).getChannel();
                    dst = new FileOutputStream(destinationTypeDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    success++;
                }

                // As with backup, the success toast needs all three files copied. Any exception
                // ends the restore and shows the error.
                if (success == 3)
                    Toast.makeText(getApplicationContext(), "Database restored successfully",
                            Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Database restore failed. " + e.toString(), Toast.LENGTH_LONG).show();
            try { if (src != null) src.close(); if (dst != null) dst.close(); } catch (Exception closeError) { }
        }
    }

    /**
     * Worker that reads import.dat off the UI thread and inserts each run. It sends one Message to
     * the Handler given at construction, so whatever the result triggers runs on that handler's
     * thread. The message carries the keys complete, success, fail_to_open and num_import.
     */
    private class ProgressThread extends Thread {

        // Class constants defining state of the thread
        final static int DONE = 0;
        /**
         * run only compares mState against RUNNING; DONE is the value meant for setState.
         */
        final static int RUNNING = 1;

        // Handler of the primary thread used to report the import result
        Handler mHandler;

        // Current state of the thread
        int mState;

        /**
         * Set true at the start of the loop body, which limits the loop to a single pass.
         */
        boolean first_complete = false;

        ProgressThread(Handler h) {
            mHandler = h;
        }

        /**
         * Collects the configured type ids, opens import.dat, parses each non-comment line into a
         * run and inserts it. It then posts the outcome to mHandler. success ends true only when
         * the reader reaches end of file without any exception.
         */
        public void run() {
            boolean success = false;
            BufferedReader reader = null;
            int number_imported = 0;
            boolean fail_to_open = false;

            mState = RUNNING;
            // run assigns RUNNING just before this test, so a setState(DONE) made before the
            // thread starts has no effect.
            while (mState == RUNNING && !(first_complete)) {
                first_complete = true;

                /*****************************************************************************
                 * Only use a list of types that are currently configured in the database.   *
                 * If a type given in the import data isn't, just set the type ID to 0.      *
                 *****************************************************************************/
                RunTypeDBHelper runTypeHelper;
                runTypeHelper = new RunTypeDBHelper(ManageActivity.this);
                runTypeHelper.open();
                Cursor run_types = runTypeHelper.query_all();
                run_types.moveToFirst();
                // Same cursor-to-arrays pattern as the export. The ids are what RunTypeValid
                // checks each imported type against.
                int[] valid_run_types = new int[run_types.getCount()];
                String[] valid_run_names = new String[run_types.getCount()];
                int iterator_value2 = 0;
                while (!run_types.isAfterLast()){
                    valid_run_types[iterator_value2] = run_types.getInt(0);
                    valid_run_names[iterator_value2] = run_types.getString(1);
                    run_types.moveToNext();
                    iterator_value2++;
                }
                run_types.close();
                runTypeHelper.close();

                // Define the name and path of the file we import the data from
                String folder = Environment.getExternalStorageDirectory() + "/Log My Run Pro";
                File folderCheck = new File(folder);
                if (!folderCheck.isDirectory()) {
                    folderCheck.mkdir();
                }

                try {
                    // Decodes the file as UTF-8 through an 8192-character buffer. A missing file
                    // sets fail_to_open and skips the read loop, so the message reports success
                    // false and zero rows imported.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(folder
                            + "/import.dat"), "utf8"),8192);
                } catch (Exception e) {
                    e.printStackTrace();
                    fail_to_open = true;
                }

                DateDisplayHelper dateHelper = new DateDisplayHelper(ManageActivity.this);

                RunDBHelper dbHelper = new RunDBHelper(ManageActivity.this);
                // The run database is opened even when the file failed to open, and it is closed
                // only after the message has been sent.
                dbHelper.open();

                if (!fail_to_open)
                {
                    // Lines starting with # are comments and are skipped
                    String line;
                    //Continue working through file until all lines read (EOF)
                    boolean EOF = false;
                    while (!EOF) {
                        try {
                            // readLine returns null only at end of file, which is the only path
                            // that sets success to true.
                            line = reader.readLine();
                            // if a line is reached containing a string, execute the string to import
                            // the data from the file.
                            if (line == null) {
                                EOF = true;
                                success = true;
                            }
                            else {
                                // split(";", 9) keeps trailing empty strings, so
                                // "2012-03-08;7;1;5.0;1800;6:00;150;4;" yields 9 columns with empty
                                // notes, and the notes, the ninth column, keep their own semicolons.
                                String[] columns = line.split(";", 9);
                                // Only the first column is checked for a leading #, so comment
                                // lines are skipped even if they contain semicolons. Empty lines
                                // are skipped too.
                                if (!columns[0].startsWith("#") && !line.isEmpty()) {
                                    String date = dateHelper.GetFormattedDate(columns[0]);
                                    // Integer.valueOf does not trim, so a field such as " 7"
                                    // throws NumberFormatException and ends the import.
                                    // Double.valueOf does accept surrounding spaces.
                                    int time_of_day = Integer.valueOf(columns[1]);
                                    int run_type = Integer.valueOf(columns[2]);
                                    // An unknown id is stored as 0. For example, type 9 becomes 0
                                    // when only types 1 and 2 are configured.
                                    if (!RunTypeValid(valid_run_types, run_type)) run_type = 0;
                                    double distance = Double.valueOf(columns[3]);
                                    int duration = Integer.valueOf(columns[4]);
                                    // The pace column is not imported
                                    int avg_hr = Integer.valueOf(columns[6]);
                                    // Neither rating nor time of day is range-checked here. A line
                                    // with fewer than eight columns throws
                                    // ArrayIndexOutOfBoundsException at the first missing index,
                                    // which ends the import like a parse error.
                                    double rating = Double.valueOf(columns[7]);

                                    String notes;
                                    // Notes are kept only when there are nine columns.
                                    if (columns.length == 9) {
                                        notes = columns[8];
                                    } else {
                                        notes = "";
                                    }
                                    // The count goes up before insert is called. Rows inserted
                                    // before a later exception stay in the database and are
                                    // included in num_import.
                                    number_imported++;

                                    dbHelper.insert(date, time_of_day, run_type, distance, duration, notes, 0, avg_hr, 0, rating);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception on a line stops the whole import. success becomes
                            // false and the remaining lines are never read, while rows already
                            // inserted are kept.
                            e.printStackTrace();
                            success = false;
                            EOF = true;
                        }
                    }
                    // Reached only when the reader was opened, so reader is not null here.
                    try { reader.close(); } catch (Exception e) { e.printStackTrace(); }
                }
                // The receiving handler has to read exactly these key names; complete is always
                // true, while success and fail_to_open tell a parse failure from a missing file.
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("complete", true);
                b.putBoolean("success", success);
                b.putBoolean("fail_to_open", fail_to_open);
                b.putInt("num_import", number_imported);
                msg.setData(b);
                mHandler.sendMessage(msg);
                // Closed after sendMessage, so the handler may start processing the result before
                // the database is closed.
                dbHelper.close();
            }
        }

        /**
         * Only stores the value. run reads mState once, at the loop test before its single pass,
         * so a call made during an import does not stop it.
         */
        public void setState(int state) {
            mState = state;
        }
    }
}
