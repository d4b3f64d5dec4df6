package com.talritor.LogMyRunPro;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen for adding a new run or editing a stored one, chosen by the "new" extra. Editing also
 * needs "run_key"; adding takes its starting date text from "date".
 */
public class EditRunActivity extends AppCompatActivity {

    // Google analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    AdHelperFunction adHelper;
    private AdView mAdView;
    boolean showAds = false;

    //Int Ad
    InterstitialAd mInterstitialAd;
    boolean showInterstitial = false;
    /**
     * Checked once per onCreate, so about one in five openings of this screen loads an
     * interstitial, and only when ads are enabled.
     */
    private static double INTERSTITIAL_PROBABILITY = 0.20; // displays 1 out of every 5 views

    // initialize variables
    int run_key=0;
    /**
     * Stays true when the intent has no extras, so the screen then acts as an add screen with an
     * empty date.
     */
    boolean new_bool = true;
    /**
     * True only while the shoe spinner's adapter matches shoeIDs. AddRunClick reads shoeIDs only
     * then and otherwise saves shoe 0.
     */
    boolean active_shoe_db = false;

    // declare vars
    int defaultShoePosition;

    TextView reScoreTextView;

    /**
     * shoeIDs, shoeTitles and shoeImages are parallel: index equals spinner position. Index 0 is
     * always "None" with ID 0.
     */
    int[] shoeIDs;
    String[] shoeImages;
    String[] shoeTitles;
    /**
     * runTypeIDs is parallel to runTypeTitles in query order. Spinner positions become database
     * IDs only through this array.
     */
    int[] runTypeIDs;
    String[] runTypeTitles;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.run_detail_new);


        // Get the date from the intent
        Bundle extras = getIntent().getExtras();
        String date = "";
        if (extras != null)
        {
            date = extras.getString("date"); // date as string
            new_bool = extras.getBoolean("new"); //true if new, false if existing
            // getInt gives 0 when the key is absent, so run_key means something only when "new" is
            // false.
            run_key = extras.getInt("run_key"); // key only exists if not new

        }

        // get Google analytics in order to track which features are used by user
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // define the ad
        adHelper = new AdHelperFunction(this.getApplicationContext());
        try {
            if(adHelper.areAdsEnabled()) // add is enabled
                showAds = true;
            else  // add is not enabled
                showAds = false;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, showAds keeps its false default and no banner or interstitial
            // is requested.
            e.printStackTrace();
        }


        // Add an interstitial ad with a probability "INTERSTITIAL_PROBABILITY"
        if (showAds) {

            // Sample a random number between 0 and 1, if less than INTERSTITIAL_PROBABILITY, show adds
            double randomVal = Math.random();
            // Math.random() is in [0, 1), so this branch is taken with probability 0.20.
            if (randomVal < INTERSTITIAL_PROBABILITY) {
                showInterstitial = true;
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_add_run_interstitial));

                PreferenceHelper ph = new PreferenceHelper(this);

                // Any consent value other than 1 gets the non-personalized request flag.
                if (ph.getConsent() != PreferenceHelper.CONSENT_PERSONALIZED) {
                    // Request non-personalized ads (since consent not given by user):
                    Bundle extras2 = new Bundle();
                    extras2.putString("npa", "1");

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras2)
                            .build();

                    mInterstitialAd.loadAd(adRequest);

                } else {
                    // Request personalized ads (since consent was given by user)
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    mInterstitialAd.loadAd(adRequest);
                }
            } else {
                showInterstitial = false;
            }
        }


        // Define variables
        EditText editText = new EditText(this);
        Button button = new Button(this);
        Spinner spinner = new Spinner(this);
        TextView textView = new TextView(this);

        DistanceDisplayHelper distanceDisplayHelper = new DistanceDisplayHelper(this);
        DateDisplayHelper dateDisplayHelper = new DateDisplayHelper(this);

        reScoreTextView = (TextView) findViewById(R.id.reScoreTextView);

        // Setup the toolbar (layout will change accordingly depending on device)
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Create popup for entering date
        EditText dateEditText = (EditText)findViewById((R.id.dateEditText));
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText dateEditText = (EditText)findViewById(R.id.dateEditText);
                DateDisplayHelper dateHelper = new DateDisplayHelper(EditRunActivity.this);
                String default_text = "";
                if(!dateHelper.IsDateFormatValid(dateEditText.getText().toString())) { // if the date is incorrectly formatted, replace with todays date
                    Time now = new Time();
                    now.set(System.currentTimeMillis());
                    default_text = dateHelper.GetDBDateFormat(dateHelper.GetFormattedDate(now)); // sets defaults as today's date
                } else {
                    default_text = dateHelper.GetDBDateFormat((dateEditText.getText().toString())); // sets default as currently entered date
                }
                // The substring positions require the DB format to hold the year at 0-3, the month
                // at 5-6 and the day at 8-9. For example, month "08" reaches the picker as 7.
                String date_month_string = default_text.substring(5, 7); // x2 digit month formatted as ie. 08 or 12
                String date_day_string = default_text.substring(8, 10); // x2 digit day formatted as ie. 08 or 12
                String date_year_string = default_text.substring(0, 4); // x4 digit year formatted as ie. 2016
                // Note we subtract 1 from the date_month_string as datePicker references months 0 thru 11, while typical DB months reference 1 thru 12
                DatePickerDialog dpd = new DatePickerDialog(EditRunActivity.this, R.style.PopupDialogTheme, mDateSetListener, Integer.parseInt(date_year_string), Integer.parseInt(date_month_string)-1, Integer.parseInt(date_day_string));
                dpd.show();
            }
        });



        // Fill in the shoe spinner
        ShoeDBHelper dBHelper = new ShoeDBHelper(this);
        dBHelper.open();
        Cursor l_shoeCursor = dBHelper.query_active( );
        l_shoeCursor.moveToFirst();

        // One extra slot for "None" at index 0, so an empty shoe table still gives arrays of
        // length 1.
        shoeTitles = new String[l_shoeCursor.getCount()+1];
        shoeImages = new String[l_shoeCursor.getCount()+1];
        shoeIDs = new int[l_shoeCursor.getCount()+1];


        // ID 0 is saved as "no shoe". The retired-shoe checks below also treat a stored 0 this
        // way.
        shoeTitles[0] = "None";
        shoeIDs[0] = 0;
        shoeImages[0] = "";

        // Fill in the run type spinner
        RunTypeDBHelper runTypeDBHelper = new RunTypeDBHelper(this);
        runTypeDBHelper.open();
        Cursor runTypeCursor = runTypeDBHelper.query_all();
        runTypeCursor.moveToFirst();
        // Sized exactly to the row count, with no "None" entry, unlike the shoe arrays.
        runTypeTitles = new String[runTypeCursor.getCount()];
        runTypeIDs = new int[runTypeCursor.getCount()];
        int j=0;
        while(!runTypeCursor.isAfterLast()) {
            // Column 1 holds the title and column 0 the database ID.
            runTypeTitles[j] = runTypeCursor.getString(1);
            runTypeIDs[j] = runTypeCursor.getInt(0);
            j=j+1;
            runTypeCursor.moveToNext();
        }
        Spinner runTypeSpinner = (Spinner) findViewById(R.id.runTypeSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, runTypeTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        runTypeSpinner.setAdapter(adapter);


        // Add the distance units (mi or km)
        textView = (TextView) findViewById(R.id.milesUnits);
        textView.setText(distanceDisplayHelper.GetDistanceUnits());


        // Add the shoe data to the spinner (if any to include)
        if(l_shoeCursor.getCount()>0) {
            int defaultShoeID = 0;
            PreferenceHelper ph = new PreferenceHelper(this);
            defaultShoeID = ph.getDefaultShoeID();

            int k=1; // Starting at 1 since we have "None" already occupying the 0 spot
            while(!l_shoeCursor.isAfterLast()) {
                shoeTitles[k] = l_shoeCursor.getString(1);
                shoeIDs[k] = l_shoeCursor.getInt(0);
                // Image path built from the shoe ID. For example, ID 7 gives files dir +
                // "/shoe7.PNG".
                shoeImages[k] =  getFilesDir() +"/shoe" + l_shoeCursor.getInt(0) + ".PNG";
                // A default ID of 0 means no default. If the default shoe is not active,
                // defaultShoePosition stays 0, which is "None".
                if (shoeIDs[k] == defaultShoeID && defaultShoeID != 0) {
                    defaultShoePosition = k; // Default Shoe should be selected
                }
                k=k+1;
                l_shoeCursor.moveToNext();
            }

            active_shoe_db = true; // shoeID from the db
            Spinner shoeSpinner = (Spinner) findViewById(R.id.shoeSpinner);
            ImageSpinnerAdapter imadapter = new ImageSpinnerAdapter(this,shoeTitles,shoeImages);
            shoeSpinner.setAdapter(imadapter);
            TextView shoeMessageTextView = (TextView) findViewById(R.id.TextView11);
            shoeMessageTextView.setVisibility(View.GONE);

        } else{
            Spinner shoeSpinner = (Spinner) findViewById(R.id.shoeSpinner);
            shoeSpinner.setVisibility(View.INVISIBLE);
            active_shoe_db = false;
            TextView shoeMessageTextView = (TextView) findViewById(R.id.TextView11);
            shoeMessageTextView.setVisibility(View.VISIBLE);

        }





        if (new_bool) {
            // Define the date and other defaults based on timestamp of newly created run
            editText = (EditText) findViewById(R.id.dateEditText);
            editText.setText(date);
            button = (Button) findViewById(R.id.addButton);
            button.setText("Add Run");
            button = (Button) findViewById(R.id.deleteButton);
            button.setVisibility(View.GONE);
            spinner = (Spinner) findViewById(R.id.shoeSpinner);
            // Only new runs get the default shoe. Edits select the stored shoe below.
            spinner.setSelection(defaultShoePosition);

            // we also do not to set the run type because the spinner is defined above and it will default as the first value
        } else {
            button = (Button)findViewById(R.id.addButton);
            button.setText("Update Run");
            button = (Button)findViewById(R.id.deleteButton);
            button.setVisibility(View.VISIBLE);

            RunDBHelper run_dBHelper = new RunDBHelper(this);
            run_dBHelper.open();
            // Columns read below: 1 date, 2 time of day, 3 run type ID, 4 distance, 5 duration in
            // seconds, 7 notes, 8 shoe ID, 9 heart rate, 11 rating.
            Cursor l_cursor = run_dBHelper.query_key(run_key);
            l_cursor.moveToFirst();
            editText = (EditText) findViewById(R.id.dateEditText);
            editText.setText(dateDisplayHelper.GetFormattedDate(l_cursor.getString(1)));
            spinner = (Spinner) findViewById(R.id.spinner2);
            // The time of day is stored as the spinner position itself. AddRunClick saves
            // getSelectedItemPosition() for this spinner.
            spinner.setSelection(l_cursor.getInt(2)); // 2 = time of day

            // note we need to lookup the type against the array of run type ID's instead of position in a cursor because we might sort differently
            spinner = (Spinner) findViewById(R.id.runTypeSpinner);
            int type_ID = l_cursor.getInt(3); // lookup which db ID we have
            // A type ID missing from the current run type list falls back to position 0, so saving
            // then writes that first type's ID.
            if(RunTypeSelection(runTypeIDs,type_ID) < 0) {
                spinner.setSelection(0); // Error, so just set to the first run type
            } else {
                spinner.setSelection(RunTypeSelection(runTypeIDs,type_ID)); // get the index location of the run type
            }

            editText = (EditText) findViewById(R.id.distanceEditText);
            // Stored distance is in miles, because AddRunClick divides km input by 1.609344. The
            // helper turns it back into the display unit.
            editText.setText(distanceDisplayHelper.GetDistanceNumber(l_cursor.getFloat(4)));

            // Add the distance units (mi or km)
            textView = (TextView) findViewById(R.id.milesUnits);
            textView.setText(distanceDisplayHelper.GetDistanceUnits());

            // Split of stored seconds, e.g. 3725 s → 1 h, then 125 s → 2 min, leaving 5 s.
            int duration_sec = l_cursor.getInt(5);
            int duration_hr = duration_sec/3600; // note integer division rounds down
            duration_sec = duration_sec - (duration_hr*3600);
            int duration_min = duration_sec/(60);
            duration_sec = duration_sec - (duration_min*60);
            editText = (EditText) findViewById(R.id.hourEditText);
            editText.setText(""+duration_hr);
            editText = (EditText) findViewById(R.id.minEditText);
            editText.setText(""+duration_min);
            editText = (EditText) findViewById(R.id.secEditText);
            editText.setText(""+duration_sec);

            // pace is automatically calculated based on distance and time fields
            editText = (EditText) findViewById(R.id.secEditText);
            editText.setText("" + duration_sec);
            editText = (EditText) findViewById(R.id.heartrateEditText);
            editText.setText(""+l_cursor.getInt(9));
            RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            ratingBar.setRating(l_cursor.getFloat(11));


            editText = (EditText) findViewById(R.id.notesEditText);
            editText.setText(l_cursor.getString(7));

            // Note we need to look up the shoe ID and choose the correct index for a spinner or else we'll loaded the wrong shoe
            spinner = (Spinner) findViewById(R.id.shoeSpinner);
            int shoeid = l_cursor.getInt(8); // lookup which db ID we have
            // Four cases follow. No active shoes with no shoe stored; no active shoes with a
            // stored shoe, which must be retired; active shoes with a stored shoe, which may be
            // retired; and no stored shoe.
            if(!active_shoe_db && shoeid == 0) { // no active shoes db && shoe key is 0 ie no shoe picked
                // default shoe set above to "None", so that is fine
                spinner.setSelection(0);
            } else if(!active_shoe_db && shoeid > 0) { // no active shoes db && shoe key exists

                // The stored shoe is not in the active list, so it is fetched by key to be shown
                // as retired.
                l_shoeCursor.close();
                l_shoeCursor = dBHelper.query_key(shoeid);
                Log.w("edit run", "Length of l_shoeCursor: "+l_shoeCursor.getCount());
                l_shoeCursor.moveToFirst();

                // Recreate the shoe data to include spinner
                shoeTitles = new String[2]; // we need none plus the retired shoe
                shoeIDs = new int[2];

                shoeTitles[0] = "None";
                shoeIDs[0] = 0;

                shoeTitles[1] = l_shoeCursor.getString(1)+", Retired";
                shoeIDs[1] = l_shoeCursor.getInt(0);

                spinner = (Spinner) findViewById(R.id.shoeSpinner);
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shoeTitles);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter2);
                TextView shoeMessageTextView = (TextView) findViewById(R.id.TextView11);
                shoeMessageTextView.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                spinner.setSelection(1);
                // Set so that AddRunClick reads shoeIDs[1] and keeps the retired shoe on save
                // instead of writing 0.
                active_shoe_db = true;

            } else if(shoeid > 0) {
                // active shoe db,
                // shoe list has no retired shoe included, so we need to add it to the list
                // shoe list has retired shoe included, and it is selected
                for (int i=0;i<shoeIDs.length;i++) {
                    // Moves the spinner to the stored shoe if it is among the active shoes.
                    if(shoeid == shoeIDs[i]) {
                        spinner.setSelection(i); // set the spinner's default selection
                        break;
                    }
                }

                // Now we re-write this back into the shoe list
                if(spinner.getSelectedItemPosition() == 0) { // retired shoe created new entry in spinner

                    // Position 0 after the search means the stored ID was not found, since ID 0
                    // was excluded above. The shoe is then appended as retired.
                    String[] shoeTitles_temp = shoeTitles;
                    int[] shoeIDs_temp = shoeIDs;

                    shoeTitles = new String[shoeTitles_temp.length + 1];
                    shoeIDs = new int[shoeIDs_temp.length + 1];

                    l_shoeCursor.close();
                    l_shoeCursor = dBHelper.query_key(shoeid);
                    l_shoeCursor.moveToFirst();

                    // Recreate the shoe data to include spinner
                    for (int i=0;i<shoeIDs.length-1;i++) {
                        // Copies every old entry. The new last slot is filled with the retired
                        // shoe next.
                        shoeTitles[i] = shoeTitles_temp[i];
                        shoeIDs[i] = shoeIDs_temp[i];
                    }

                    // For example, four entries (None plus three active) grow to five, with the
                    // retired shoe at index 4, which is then selected.
                    shoeTitles[shoeTitles.length-1] = l_shoeCursor.getString(1)+", Retired";
                    shoeIDs[shoeIDs.length-1] = l_shoeCursor.getInt(0);

                    spinner = (Spinner) findViewById(R.id.shoeSpinner);
                    ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shoeTitles);
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter2);
                    TextView shoeMessageTextView = (TextView) findViewById(R.id.TextView11);
                    shoeMessageTextView.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.setSelection(shoeIDs.length-1);

                }
            } else {
                spinner.setSelection(0); // no shoe to set
            }

            // Closed here because this cursor is only opened for an existing run.
            l_cursor.close();
            run_dBHelper.close();

        }

        // Closed only after the retired-shoe branches, which still query through dBHelper.
        l_shoeCursor.close();
        dBHelper.close();

        runTypeCursor.close();
        runTypeDBHelper.close();

        // Run pace calculation as user clicks out of distance field
        EditText distanceText = (EditText) findViewById((R.id.distanceEditText));
        // Pace and score are recomputed when the field loses focus, not on each keystroke.
        distanceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CalculatePace();
                    CalculateREScore();
                }
            }
        });
        // Run pace calculation as user clicks out of hour field
        EditText hourText = (EditText) findViewById((R.id.hourEditText));
        hourText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CalculatePace();
                    CalculateREScore();
                }
            }
        });
        // Run pace calculation as user clicks out of min field
        EditText minText = (EditText) findViewById((R.id.minEditText));
        minText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CalculatePace();
                    CalculateREScore();
                }
            }
        });
        // Run pace calculation as user clicks out of second field
        EditText secText = (EditText) findViewById((R.id.secEditText));
        secText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CalculatePace();
                }
            }
        });
        // Run RE-Score calculation as user clicks out of heart rate field
        EditText hrText = (EditText) findViewById((R.id.heartrateEditText));
        hrText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    CalculateREScore();
                }
            }
        });

        // Setup button click commands
        button = (Button) findViewById(R.id.addButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddRunClick(v);
            }
        });

        button = (Button) findViewById(R.id.deleteButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeleteRunClick(v);
            }
        });

        // Setup button click commands
        ImageView imageView = (ImageView) findViewById(R.id.reScoreInfo);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(EditRunActivity.this);

                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setMessage(getString(R.string.re_score_definition))
                        .setTitle(getString(R.string.re_score_popup_title))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });

                // 3. Get the AlertDialog from create()
                AlertDialog dialog = builder.create();

                // Show the RE-Score definition
                dialog.show();


            }
        });


        // Calculate pace and RE-Score for the initial values
        CalculatePace();
        // Runs once at start so an edited run shows the pace of its loaded values straight away.
        CalculateREScore();

        // Update the ad if user enabled it (otherwise we used the Gone option so it is invisible)

        mAdView = (AdView) findViewById(R.id.adView);
        // GONE also removes the banner's layout space when ads are off.
        if (showAds) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


    }


    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit without saving this run?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The default back handling runs only after Yes, so a back press alone
                        // never discards the form.
                        EditRunActivity.super.onBackPressed();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                    // The toolbar up arrow gets the same unsaved-changes confirmation as the back
                    // key.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Do you want to exit without saving this run?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked Yes button
                                    finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked No button
                                    dialog.cancel();
                                }
                            });

                    // 3. Get the AlertDialog from create()
                    AlertDialog dialog = builder.create();

                    // Show the exit confirmation
                    dialog.show();


                    return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads every field, inserts or updates the run and maps negative result codes to messages.
     * The screen closes only on a non-negative result.
     */
    public void AddRunClick (View v) {
        RunDBHelper run_dBHelper = new RunDBHelper(this);
        run_dBHelper.open();
        long result;
        int duration_sec;
        String message = "";

        // Create variables
        EditText editText = new EditText(this);
        Spinner spinner = new Spinner(this);

        // Get date
        editText = (EditText) findViewById(R.id.dateEditText);
        String date_text = editText.getText().toString();

        // Get time of day
        spinner = (Spinner) findViewById(R.id.spinner2);
        int time_of_day = spinner.getSelectedItemPosition();

        // Get run type
        spinner = (Spinner) findViewById(R.id.runTypeSpinner);
        // Converts the spinner position into the run type's database ID.
        int typeID = runTypeIDs[spinner.getSelectedItemPosition()]; // shows the position, which we can use to get the real db id

        // Get shoe ID if we have an active shoe db, otherwise keep default shoe ID of 0
        int shoeID = 0;
        if(active_shoe_db) {
            spinner = (Spinner) findViewById(R.id.shoeSpinner);
            // Valid only because every adapter change above also rebuilds shoeIDs with the same
            // order and length.
            shoeID = shoeIDs[spinner.getSelectedItemPosition()] ;
        }

        // Get distance
        double distance = 0.0;
        editText = (EditText) findViewById(R.id.distanceEditText);
        if (!editText.getText().toString().trim().equals("")) {
            // Blank input counts as 0. Other non-numeric text is passed to Double.valueOf, which
            // throws NumberFormatException.
            distance = Double.valueOf(editText.getText().toString());
        } else
            distance = 0.0;
        // Consider converting to km if available
        PreferenceHelper ph = new PreferenceHelper(this);
        // True means the user enters km. Distance is always stored in miles, e.g. 10 km → about
        // 6.214 mi.
        if(ph.getDistanceUnits()) { // for km
            distance = distance/1.609344;
        }

        // Get time
        duration_sec = 0;
        editText = (EditText) findViewById(R.id.hourEditText);
        if (!editText.getText().toString().trim().equals("")) {
            // Fields add up independently, e.g. 1 h, 2 min and 5 s give 3725 s. Minutes or seconds
            // over 59 are accepted as entered.
            duration_sec = duration_sec + 3600 * Integer.valueOf(editText.getText().toString());
        }
        editText = (EditText) findViewById(R.id.minEditText);
        if (!editText.getText().toString().trim().equals("")) {
            duration_sec = duration_sec + 60 * Integer.valueOf(editText.getText().toString());
        }
        editText = (EditText) findViewById(R.id.secEditText);
        if (!editText.getText().toString().trim().equals("")) {
            duration_sec = duration_sec + Integer.valueOf(editText.getText().toString());
        }

        // Solve for HR
        int heartrate = 0;
        editText = (EditText) findViewById(R.id.heartrateEditText);
        if (!editText.getText().toString().trim().equals("")) {
            heartrate = Integer.valueOf(editText.getText().toString());
        } else
            heartrate = 0; // this is the default if HR is not given

        // Achieve Rating
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        double ratingBarScore = ratingBar.getRating();


        // Recalculate and obtain RE-score (can't leave blank)
        CalculateREScore();
        double reScore = 0.0;
        TextView reScoreText = (TextView) findViewById(R.id.reScoreTextView);
        if (!reScoreText.getText().toString().trim().equals("")) {
            reScore = Double.valueOf(reScoreText.getText().toString());
        } else
            reScore = 0.0; // this is the default if RE-score is not given

        // Solve for notes
        editText = (EditText) findViewById(R.id.notesEditText);
        String notes_text = editText.getText().toString();




        if (new_bool) {
            // This adds an entry and returns the position in the database
            result = run_dBHelper.insert(date_text, time_of_day, typeID, distance, duration_sec, notes_text, shoeID, heartrate, reScore, ratingBarScore);
            message = "Run added.";

        } else {
            // This updates an entry
            result = run_dBHelper.update(run_key, date_text, time_of_day, typeID, distance, duration_sec, notes_text, shoeID, heartrate, reScore, ratingBarScore);
            message = "Run updated.";
        }

        run_dBHelper.close();

        // We alert the user if some on the fields are improperly formatted
        DateDisplayHelper dateDisplayHelper = new DateDisplayHelper(this);
        // Each negative code replaces the success message. The screen then stays open so the user
        // can correct the field.
        if (result == -1) {
            message = getString(R.string.date_format_error) + dateDisplayHelper.ReturnFormatString()+".";
        } else if (result == -2) {
            message = getString(R.string.time_error_message);
        } else if (result == -3) {
            message = getString(R.string.type_error_message);
        } else if (result == -4) {
            message = getString(R.string.duration_error_message);
        } else if (result == -5) {
            message = getString(R.string.heart_rate_error_message);
        } else if (result == -6) {
            message = getString(R.string.re_score_error_message);
        } else if (result == -7) {
            message = getString(R.string.rating_error_message);
        }

        // Add custom event (Google Analytics)
        if (result >= 0) {
            int  userID = ph.getUniqueID();
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userID); //unique ID
            bundle.putDouble("distance", distance);
            bundle.putInt("duration", duration_sec);
            bundle.putInt("heart_rate", heartrate);
            mFirebaseAnalytics.logEvent("add_run_event", bundle);

            if (showAds && showInterstitial) {
                if (mInterstitialAd.isLoaded()) {
                    // When the ad shows, no toast is displayed and closing waits for onAdClosed.
                    mInterstitialAd.show();
                    // Reload the ad and close the activity once the ad is dismissed
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB") // Test Phone
                                    .build();
                            mInterstitialAd.loadAd(adRequest);
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                finish();

            }
        } else {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows seconds per distance unit as m:ss, e.g. 3725 s over 5.0 → 745 s → 12:25. The distance
     * is used as entered, without km conversion.
     */
    public void CalculatePace() {

        DistanceDisplayHelper distanceDisplayHelper = new DistanceDisplayHelper(this);

        // Create variables
        EditText editText = new EditText(this);

        double distance = 0.0;
        editText = (EditText) findViewById(R.id.distanceEditText);
        if (!editText.getText().toString().trim().equals("")) {
            distance = Double.valueOf(editText.getText().toString());
        } else
            distance = 0.0;

        int duration_sec = 0;
        editText = (EditText) findViewById(R.id.hourEditText);
        if (!editText.getText().toString().trim().equals("")) {
            duration_sec = duration_sec + 3600 * Integer.valueOf(editText.getText().toString());
        }
        editText = (EditText) findViewById(R.id.minEditText);
        if (!editText.getText().toString().trim().equals("")) {
            duration_sec = duration_sec + 60 * Integer.valueOf(editText.getText().toString());
        }
        editText = (EditText) findViewById(R.id.secEditText);
        if (!editText.getText().toString().trim().equals("")) {
            duration_sec = duration_sec + Integer.valueOf(editText.getText().toString());
        }

        // Calculate pace
        int pace_min = 0;
        int pace_sec = 0;
        // Zero duration or a distance that is not positive shows 0:00 and avoids dividing by zero.
        // The negated comparison also catches NaN.
        if(duration_sec == 0 || !(distance > 0.0)) {
            pace_min = 0;
            pace_sec = 0;
        } else {
            // The cast truncates toward zero, dropping fractional seconds.
            pace_sec = (int) (duration_sec/distance);
            pace_min = pace_sec/(60);
            pace_sec = pace_sec%60;
        }

        TextView paceTextView = new TextView (this);
        paceTextView = (TextView)findViewById(R.id.paceTextView);
        // Seconds are zero-padded, so 5 s shows as "05".
        paceTextView.setText(String.valueOf(pace_min)+":"+String.format("%02d",pace_sec)+" "+distanceDisplayHelper.GetPaceUnits());

    }

    /**
     * Writes a score in [0, 100) to reScoreTextView, because Math.random() is in [0, 1).
     * AddRunClick stores that text.
     */
    private void CalculateREScore() {

        double reScore = 0.0;


        // Note calculating random score for now
        double rand = Math.random();
        reScore = 0.0 + rand*(100.0 - 0.0);

        TextView reScoreTextView = (TextView)findViewById(R.id.reScoreTextView);
        reScoreTextView.setText(reScore+"");


    }

    public void DeleteRunClick(View v) {
        // Show a popup to confirm the delete
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Are you sure you want to delete this run?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked Yes button
                        ExecuteDelete();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked No button
                        dialog.cancel();
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        // Show the delete confirmation
        dialog.show();

    }

    /**
     * Deletes the row with run_key. It is reached only through the delete button, which is visible
     * only when editing an existing run.
     */
    private void ExecuteDelete() {

        RunDBHelper run_dBHelper = new RunDBHelper(this);
        run_dBHelper.open();
        run_dBHelper.deleteSingle(run_key);
        run_dBHelper.close();

        // Show a Toast that says the run was deleted
        Toast.makeText(this.getApplicationContext(),
                "Deleted the run from the database.",
                Toast.LENGTH_LONG).show();


        finish(); // Closes the activity

    }


    // Use a datepicker popup to get the date from user
    static final int DATE_DIALOG_ID = 0;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            DateDisplayHelper dateDisplayHelper = new DateDisplayHelper(getBaseContext()); // gets the user's preferred date format
            EditText dateEditText = (EditText)findViewById(R.id.dateEditText);
            // The picker's monthOfYear is 0-based, so +1 gives the 1 to 12 month the helper
            // formats.
            dateEditText.setText(dateDisplayHelper.GetFormattedDate(year, monthOfYear+1, dayOfMonth)); // gets the date in the user's preferred format
        }
    };


    // Returns the position of the first matching run type ID, or -1 if none matches
    private int RunTypeSelection(int[] typeArray, int current_value){
        // Returns the first match. -1 lets the caller fall back to position 0.
        for(int i=0;i<typeArray.length;i++) {
            if(current_value == typeArray[i])
                return i;
        }
        return -1;
    }
}
