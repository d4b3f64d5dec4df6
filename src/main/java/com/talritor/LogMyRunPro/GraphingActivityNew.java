/*
 * Builds the menu screen for the run graphs. After the layout and toolbar are set up, six buttons
 * each start one plot activity with an explicit intent that carries no extras, and a seventh
 * starts GraphingActivity. Five image icons each open a modal dialog with a fixed title and
 * message. All wiring happens once in onCreate through anonymous listeners that capture the
 * activity; no state is kept in fields, so each click builds its own intent or dialog.
 */
package com.talritor.LogMyRunPro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Graph menu: each button opens one preset plot screen, the legacy button opens GraphingActivity
 * for a custom chart, and each info icon shows a short explanation.
 */
public class GraphingActivityNew extends AppCompatActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the AppCompat setup before any view work below, which the toolbar and support
        // action bar calls depend on.
        super.onCreate(savedInstanceState);
        // Inflating the layout here is what lets every findViewById call below find its view; an
        // id absent from graph_setup_new would return null and throw at the setOnClickListener
        // that follows.
        setContentView(R.layout.graph_setup_new);

        // Code for setting the top bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here rather than null, and the up arrow is shown in that toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // Each plot button follows the same pattern: find the view, then attach a listener whose
        // explicit intent names the target activity class, so the plot screen opens on top of this
        // menu.
        Button weeklyMileageButton = (Button) findViewById(R.id.weeklyMileageButton);
        weeklyMileageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // GraphingActivityNew.this is needed as the Context because inside the anonymous
                // listener a plain this is the OnClickListener, not the activity.
                Intent myIntent = new Intent(GraphingActivityNew.this, PlotWeeklyMileageActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });

        // As with the weekly button, the intent carries no extras, so nothing chosen on this menu
        // is passed to the monthly plot.
        Button monthlyMileageButton = (Button) findViewById(R.id.monthlyMileageButton);
        monthlyMileageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(GraphingActivityNew.this, PlotMonthlyMileageActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });

        // The info text wired further down describes this plot as a 4 week rolling average.
        Button rollingAverageButton = (Button) findViewById(R.id.rollingAverageButton);
        rollingAverageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(GraphingActivityNew.this, PlotRollingMileageActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });


        // Opens the heart rate versus pace scatter plot that the pace and heart rate info dialog
        // describes.
        Button paceHeartRateButton = (Button) findViewById(R.id.paceHeartRateButton);
        paceHeartRateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(GraphingActivityNew.this, PlotPaceHeartRateActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });

        // Opens the distance versus pace plot; the view id is distancePaceButton even though the
        // variable is shorter.
        Button distPaceButton = (Button) findViewById(R.id.distancePaceButton);
        distPaceButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(GraphingActivityNew.this, PlotDistancePaceActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });

        // Run type is the only preset plot here with no info icon wired below.
        Button runTypeButton = (Button) findViewById(R.id.plotRunTypeButton);
        runTypeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(GraphingActivityNew.this, PlotRunTypeActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });

        //Legacy screen for custom plots.
        Button LegacyGraphButton = (Button) findViewById(R.id.legacyGraphButton);
        LegacyGraphButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(GraphingActivityNew.this, GraphingActivity.class);
                GraphingActivityNew.this.startActivity(myIntent);
            }
        });

        //Info button code for weekly mileage
        ImageView weeklyMileageInfo = findViewById(R.id.weeklyMileageInfo);

        // Every info icon repeats this dialog recipe; only the message and title strings differ.
        weeklyMileageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A fresh builder is made on each tap, so no dialog state carries over from one
                // tap to the next.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GraphingActivityNew.this);
                // With setCancelable(false) the back key and a touch outside do not close the
                // dialog, so OK is the only way out.
                alertDialogBuilder.setMessage("Increasing weekly training volume is a method to increase fitness.  Limit weekly increases to 10-20% increases per week to limit risk of injury.")
                        .setTitle("Weekly mileage plot info")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            // Left empty because AlertDialog dismisses itself when its positive
                            // button is pressed, so OK needs no code of its own.
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // create() and show() must run on the UI thread, which holds here because click
                // callbacks are delivered on it.
                alertDialog.show();
            }
        });


        //Info button code for rolling average
        ImageView rollingAverageInfo = findViewById(R.id.rollingAverageInfo);

        rollingAverageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GraphingActivityNew.this);
                // Same non-cancelable OK dialog as the weekly icon, with the rolling average text.
                alertDialogBuilder.setMessage("The 4 week rolling average is a good measure of current aerobic fitness.")
                        .setTitle("Rolling Mileage Info")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        //Info button code for monthly mileage
        ImageView monthlyMileageInfo = findViewById(R.id.monthlyMileageInfo);

        monthlyMileageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GraphingActivityNew.this);
                // Same dialog recipe, with text on long-term and year-over-year use of the monthly
                // plot.
                alertDialogBuilder.setMessage("Tracking monthly mileage is useful for tracking long term trends or comparing the current year vs. previous years.")
                        .setTitle("Monthly Mileage Info")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


        //Info button code for pace and heart rate
        ImageView paceHeartRateInfo = findViewById(R.id.paceHeartRateInfo);

        paceHeartRateInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GraphingActivityNew.this);
                // The \n \n sequence puts a blank line between the efficiency note and the
                // tracking tip in the dialog body.
                alertDialogBuilder.setMessage("Heart rate vs. pace provides a measure of running efficiency.  The closer to the bottom left corner, the more efficient. \n \nTrack this over a few months to see your fitness progress.")
                        .setTitle("Heart Rate vs. Pace Info")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


        //Info button code for distance versus pace
        ImageView distancePaceInfo = findViewById(R.id.distancePaceInfo);

        distancePaceInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GraphingActivityNew.this);
                // Same dialog recipe; this is the last info icon set up, after which onCreate
                // returns.
                alertDialogBuilder.setMessage("This plot shows how your average pace slows over longer distances.  This may be useful in predicating paces for longer runs.")
                        .setTitle("Distance vs. Pace Info")
                        .setCancelable(false)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


    }
}
