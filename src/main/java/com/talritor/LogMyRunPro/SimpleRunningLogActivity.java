/*
 * Drives the app's home screen: it shows this week's distance, pace and run count, plus weekly
 * averages for the current month and year, and routes the drawer, toolbar, floating button and
 * summary buttons to the other screens. onCreate decides whether ads are on, and that choice picks
 * the drawer menu and gates the remove-ads prompt. It also sends the user to the privacy opt-in
 * screen when the stored policy version is old. Each resume re-reads runs from RunDBHelper for the
 * three periods and then asks the consent SDK for the ad-consent status. That leads to either the
 * SDK's own form or a custom dialog, with the answer saved through PreferenceHelper.
 */
package com.talritor.LogMyRunPro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SimpleRunningLogActivity extends AppCompatActivity {
	/**
	 * Dialog built by RequestCustomConsent; kept in a field so each of its button listeners can
	 * cancel it.
	 */
	private AlertDialog mEuDialog;
	/**
	 * Becomes true only in onCreate, after the ads SDK has been initialized; it chooses the drawer
	 * menu and whether the remove-ads prompt may appear.
	 */
	boolean showAds = false;
	/**
	 * Created in onCreate before any other method touches it; the consent callbacks and dialog
	 * listeners write location and consent through it.
	 */
	PreferenceHelper prefHelper;
	private String[] mMenuText;
	private String[] mMenuSummary;
	private int[] mMenuIcons;
    /**
     * Last status delivered to the update callback in CheckConsent.
     */
    private ConsentStatus consentStatus;
    ImageButtonAdapter gridAdapter;

	private DrawerLayout mDrawerLayout;
	
    private static final String TAG = "SimpleRunningLog";
    /**
     * When the stored policy version is lower than this, onCreate opens the opt-in screen.
     */
    static final int PRIVACY_POLICY_VERSION = 2;

	
	ListView lv;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout_new);
        
        
        AdHelperFunction adHelper = new AdHelperFunction(this.getApplicationContext());
        // If areAdsEnabled throws NameNotFoundException, the trace is printed and showAds stays
        // false, so the screen falls back to the no-ads drawer menu and skips the remove-ads
        // prompt.
        try {
        	if (adHelper.areAdsEnabled()) {
        		MobileAds.initialize(this, SimpleRunningLogActivity.this.getResources().getString(R.string.admob_real_app_id));
        		showAds = true;
        	}
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    	
        prefHelper = new PreferenceHelper(this);
        prefHelper.setUniqueID();
        if (prefHelper.getPrivacyPolicyVersion() < PRIVACY_POLICY_VERSION) {
            // startActivity does not block, so the rest of onCreate still runs and this screen
            // sits beneath the opt-in screen.
            startActivity(new Intent(this, PrivacyPolicyOptIn.class));
        }

    	
        PopulateWeek();
        
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Clearing first ensures only one of the two menus below is present.
        navigationView.getMenu().clear();
        
        // Relies on showAds having been settled by the ad check above.
        if (showAds) {
        	navigationView.inflateMenu(R.menu.drawer_view);
        } else {
        	navigationView.inflateMenu(R.menu.drawer_view_no_ads);
        }
        
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {		    	
		    	// Each branch opens one screen; an unmatched ID opens nothing but still closes the
		    	// drawer.
		    	int ID = menuItem.getItemId();
		    	if (ID == R.id.week_details) {
		    		Intent i = new Intent(SimpleRunningLogActivity.this, WeeklySummaryActivity.class);
		            startActivity(i);    		
		    	}
		    	else if (ID == R.id.month_details) {
		    		Intent i = new Intent(SimpleRunningLogActivity.this, com.talritor.LogMyRunPro.MonthlySummaryActivity.class);
		            startActivity(i);
		    	}
		    	else if (ID == R.id.year_details) {
		    		Intent i = new Intent(SimpleRunningLogActivity.this, AnnualSummaryActivity.class);
		            startActivity(i);
		    	}
		    	else if (ID == R.id.run_list_heading) {
		    		Intent i = new Intent(SimpleRunningLogActivity.this, RunListActivity.class);
		            startActivity(i);
		    	}
				else if (ID == R.id.trend) {
					Intent i = new Intent(SimpleRunningLogActivity.this, GraphingActivityNew.class);
		            startActivity(i);
				}
				else if (ID ==  R.id.shoe_tracking) {
					Intent i = new Intent(SimpleRunningLogActivity.this, ShoeClosetActivity.class);
		            startActivity(i);
				}
				else if (ID == R.id.removeAdsReward) {
					Intent i = new Intent(SimpleRunningLogActivity.this, RemoveAdsSelector.class);
		            startActivity(i);					
				}
                        // close drawer when item is tapped
                    	mDrawerLayout.closeDrawers();
                        // Returning false tells NavigationView not to mark the tapped item as
                        // selected, so no entry stays highlighted.
                        return false;
                    }
                }); 
        
		// Set up the action bar.
		Toolbar toolbar = findViewById(R.id.toolbar);
		// Installing the toolbar as the action bar is what routes the home tap to
		// onOptionsItemSelected.
		setSupportActionBar(toolbar);

		// Enable the Up button
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// The Up button shows a menu icon, and its tap arrives as android.R.id.home, which opens
		// the drawer instead of navigating up.
		ab.setHomeAsUpIndicator(R.drawable.ic_menu);
		
		
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                 Intent i = new Intent(SimpleRunningLogActivity.this, EditRunActivity.class);
                 
                 // The new run's date is the current time formatted by DateDisplayHelper, the same
                 // formatter PopulateWeek uses for its query bounds; the "new" extra is set to
                 // true.
                 Time time = new Time();
                 time.set(System.currentTimeMillis());
                 DateDisplayHelper dateHelper = new DateDisplayHelper(SimpleRunningLogActivity.this);
                 i.putExtra("date", dateHelper.GetFormattedDate(time));
                 i.putExtra("new", true);
                 startActivity(i);
			}
		});

        // These three buttons open the same screens as the drawer's week, month and year entries.
        Button weeklySummaryButton = findViewById(R.id.weeklyDetailsButton);
        weeklySummaryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
    				Intent i = new Intent(SimpleRunningLogActivity.this, WeeklySummaryActivity.class);
    				startActivity(i);
			}
		});
                
        Button monthlySummaryButton = findViewById(R.id.monthlyDetailsButton);
        monthlySummaryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
    				Intent i = new Intent(SimpleRunningLogActivity.this, com.talritor.LogMyRunPro.MonthlySummaryActivity.class);
    				startActivity(i);				
			}
		});

        Button yearlySummaryButton = findViewById(R.id.yearlyDetailsButton);
        yearlySummaryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    				Intent i = new Intent(SimpleRunningLogActivity.this, AnnualSummaryActivity.class);
    				startActivity(i);				
			}
		});
        

        if (showAds) {
            // The prompt needs both ads shown and a stored consent value other than zero.
            if (prefHelper.getConsent() != 0) {
            	// display the pop-up if it was last viewed more than 4 days ago
                int checkDate = prefHelper.getPopupViewDate();
                Calendar cal = GregorianCalendar.getInstance();
                Date today = new Date();
                cal.setTime(today);
                // Calendar.add rolls over months and years, so four days back from early in a
                // month lands correctly in the previous month before formatting.
                cal.add(Calendar.DATE, -4);
                // Using the yyyyMMdd format as it makes it easier to parse it to an int
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String ddEntryDate= sdf.format(cal.getTime());
                // The prompt opens when the date four days back, as a yyyyMMdd number, is greater
                // than the stored view date, meaning the last view was more than four days ago.
                int entryDate = Integer.valueOf(ddEntryDate);
                // this works because with the yyyyMMdd format the larger number means the later date.
                if (entryDate > checkDate) {
                	Intent i = new Intent(this, RemoveAdsSelector.class);
                	startActivity(i);  
                }
            }
        }
        
    }
    
    
    /**
     * Runs each time the screen returns to the foreground, including after the run editor closes,
     * so all three summaries reflect newly saved runs.
     */
    public void onResume() {
    	super.onResume(); 
		PopulateWeek();
    	PopulateMonth();
    	PopulateYear();
        
        // The consent check is asynchronous; its outcome arrives later in the listener inside
        // CheckConsent.
        CheckConsent();

    }
    
    
    public void onBackPressed() {
    	// Back closes an open drawer first; only a press with the drawer closed leaves the screen.
    	if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
    		mDrawerLayout.closeDrawer(Gravity.START);
    	}
    	else {
    		super.onBackPressed();
    	}
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.root_action_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Settings opens ManageActivity, the home (Up) item opens the drawer, and anything else
    	// goes to the superclass.
    	switch (item.getItemId()) {
        
         case R.id.action_settings:
                 Intent i = new Intent(SimpleRunningLogActivity.this, ManageActivity.class);
                 startActivity(i);
             return true;
         case android.R.id.home:
        	 	mDrawerLayout.openDrawer(Gravity.START);
             return true;
         default:
             return super.onOptionsItemSelected(item);
    	}
	}
	
	
	// Populate the values for the Monday-to-Sunday week containing today.
	private void PopulateWeek() {
        long weekEnd;
        long weekStart;
        // Offsets below are whole days of 86,400,000 ms that move today back to Monday and forward
        // to Sunday. For Wednesday, the start is today minus 172,800,000 (two days) and the end is
        // today plus 345,600,000 (four days).
        long today = System.currentTimeMillis();
        DistanceDisplayHelper disHelper = new DistanceDisplayHelper(this);
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(today);
        
        // first set the date range to display
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY: 
        	weekStart = today - 518400000;
            weekEnd = today;
            	
        	break;
        case Calendar.MONDAY: 	
        	weekStart = today;
        	weekEnd = today + 518400000;
        	break;
        case Calendar.TUESDAY: 	
			weekEnd = today + 432000000;
        	weekStart = today - 86400000;
        	
        	break;
        case Calendar.WEDNESDAY: 	
			weekStart = today - 172800000;
            weekEnd = today + 345600000;
        	
        	break;
        case Calendar.THURSDAY: 	
			weekStart = today - 259200000;
			weekEnd = today + 259200000;
        	break;
        case Calendar.FRIDAY: 	
        	weekStart = today - 345600000;
			weekEnd = today + 172800000;
	        break;
        case Calendar.SATURDAY: 
		// Saturday and any unexpected day value share these offsets: five days back and one day
		// forward.
		default:
        	weekStart = today - 432000000;
			weekEnd = today + 86400000;
        	break;
		}

        // One Time object serves both bounds; each formatted string is taken before the next set
        // call overwrites it.
        Time time = new Time();
        time.set(weekStart);

        String dateStart = dateHelper.GetFormattedDate(time);
        time.set(weekEnd);
        String dateEnd = dateHelper.GetFormattedDate(time);
	    
        RunDBHelper runDatasource = new RunDBHelper(this);
        runDatasource.open();
        // Rows are read by column index: column 4 as distance and column 5 as duration.
        Cursor myData = runDatasource.query_date(dateStart, dateEnd);
        
        // Every row in the range counts as one run for the run-count view.
        int numRows = myData.getCount();
        
        double total_distance = 0;
        double timedDistance = 0;
        
        int timedDuration=0;
        
        // With no rows the loop is skipped, so zero totals go to the display helpers.
        if (numRows > 0) {
        
        	myData.moveToFirst();
        	while (! myData.isAfterLast()) 
        	{	 
        		total_distance += myData.getFloat(4);
        		// Only runs with a positive duration feed the pace, so untimed runs add to total
        		// distance without skewing pace. For example, 5 timed over 1500 plus 3 untimed
        		// gives total 8, and pace is computed from 5 and 1500.
        		if (myData.getInt(5) > 0){
	    			timedDistance += myData.getFloat(4);
        			timedDuration += myData.getInt(5);
        		}
        		myData.moveToNext();
        	}
        }

	    ((TextView) findViewById(R.id.distance)).setText(disHelper.GetDistanceNumber(total_distance) + " " + disHelper.GetDistanceUnits());
        ((TextView) findViewById(R.id.average_pace)).setText(disHelper.GetPaceNumber(timedDistance, timedDuration) + " / " + disHelper.GetSingularDistanceUnits());
        ((TextView) findViewById(R.id.num_runs)).setText("" + numRows);
        
        // The cursor is closed before the helper that produced it.
        myData.close();
        runDatasource.close();

	}
	
	// Populate Month Average Distance and Average number of runs
	private void PopulateMonth() {
    	
        SimpleDateFormat curSdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
    	
        GregorianCalendar nowCal = new GregorianCalendar();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar monthCal = new GregorianCalendar();
        monthCal.setTimeInMillis(System.currentTimeMillis());
        
        DistanceDisplayHelper disHelper = new DistanceDisplayHelper(this);
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);

        RunDBHelper runDatasource = new RunDBHelper(this);
        runDatasource.open();
        
        // Calendar months count from zero, so adding 1 gives the 1-to-12 month that
        // GetFormattedDate takes here.
        int month = monthCal.get(monthCal.MONTH) + 1;
        int year = monthCal.get(monthCal.YEAR);

        // Day 31 serves as the end bound for every month length.
        Cursor myData = runDatasource.query_date(dateHelper.GetFormattedDate(year, month, 1), dateHelper.GetFormattedDate(year, month, 31));

        double total_distance = 0;
        
        // On an empty cursor isAfterLast reports true, so the loop is skipped and the total stays
        // zero.
        myData.moveToFirst();
    	while (! myData.isAfterLast()) 
    	{	 
    		total_distance += myData.getFloat(4);
    		myData.moveToNext();
    	}
    	
    	// Both calendars were set from the current time, so the check below picks today's day of
    	// month, and averages divide by days elapsed so far.
    	int monthEnd = monthCal.getActualMaximum(monthCal.DAY_OF_MONTH);

    	if ((nowCal.get(nowCal.MONTH) == monthCal.get(monthCal.MONTH)) && (nowCal.get(nowCal.YEAR) == monthCal.get(monthCal.YEAR)))
    		monthEnd = monthCal.get(monthCal.DAY_OF_MONTH);
    	else 
    		monthEnd = monthCal.getActualMaximum(monthCal.DAY_OF_MONTH);

	    ((TextView) findViewById(R.id.monthAverageNumRuns)).setText("" + java.lang.Math.rint((double) myData.getCount() / (double) monthEnd * 7 * 100) / 100);
	    ((TextView) findViewById(R.id.monthAverageDistance)).setText(disHelper.GetDistanceNumber(7 * (total_distance / monthEnd))+ " " + disHelper.GetDistanceUnits());
	    
        myData.close();
        runDatasource.close();
        
	}
	
	
	// Check the consent requirements for European regulations and Google requirements
	private void CheckConsent() {
        // The update request is asynchronous; every decision happens in the listener below.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.admob_pub_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                SimpleRunningLogActivity.this.consentStatus = consentStatus;
                // An UNKNOWN status hands the decision to location. EEA-or-unknown gets the SDK
                // form. Otherwise the custom dialog appears only while no consent is saved, so an
                // answered user is not asked again.
                if (consentStatus == ConsentStatus.UNKNOWN) {  
                	Log.d(TAG, "Consent status from ConsentSDK is " + String.valueOf(consentStatus));
                	ConsentInformation consentInformation = ConsentInformation.getInstance(SimpleRunningLogActivity.this);
                	if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                		Log.d(TAG, "the user is in the EEA.");
                		prefHelper.setLocation(PreferenceHelper.IN_EEA);
                		RequestGoogleConsent();
                	} else {
                		Log.d(TAG, "The user is not in the EEA.");
                		prefHelper.setLocation(PreferenceHelper.NOT_IN_EEA);
                		if (prefHelper.getConsent() == PreferenceHelper.CONSENT_UNKNOWN) {
                			Log.d(TAG, "Custom Consent has not been provided.");
                			RequestCustomConsent();
                		}
                	}

                } else {
                	// A known status is copied into preferences; any other status value also gets
                	// the custom dialog.
                	if (consentStatus == ConsentStatus.PERSONALIZED) {  
                		Log.d(TAG, "Consent status is " + String.valueOf(consentStatus));
                		prefHelper.setConsent(PreferenceHelper.CONSENT_PERSONALIZED);
                	} else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                		Log.d(TAG, "Consent status is " + String.valueOf(consentStatus));
                		prefHelper.setConsent(PreferenceHelper.CONSENT_NON_PERSONALIZED);                        	
                	} else {
                		RequestCustomConsent();
                	}
                }
            }

            // A failure is only logged; preferences stay as they were, and the next resume asks
            // again.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            	// User's consent status failed to update.
            	Log.d(TAG, "Failed to update consent info. " + errorDescription);
            }
        });

        consentInformation.getConsentStatus();
    }
	
	
	private void RequestCustomConsent() {
			
		// Not cancelable, so back presses and outside touches cannot dismiss it; only its buttons
		// close it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.PopupDialogTheme);
		
		View layoutView = getLayoutInflater().inflate(R.layout.eu_consent_layout, null);
		dialogBuilder.setView(layoutView).setCancelable(false);

		mEuDialog = dialogBuilder.create();
		mEuDialog.show();
		
		// Listeners are attached after show; the buttons belong to the inflated layout, so they
		// already exist.
		Button yesButton = layoutView.findViewById(R.id.btn_eu_consent_yes);	
		Button noButton = layoutView.findViewById(R.id.btn_eu_consent_no);
		        
		yesButton.setOnClickListener(new View.OnClickListener(){
					                
		@Override
		public void onClick(View view) {
			// Each answer sets both the SDK status and the saved preference so the two agree.
			mEuDialog.cancel();
			Toast.makeText(SimpleRunningLogActivity.this, SimpleRunningLogActivity.this.getString(R.string.thank_you), Toast.LENGTH_LONG).show();
			
        	// set the consent to personalized
    		ConsentInformation.getInstance(SimpleRunningLogActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
    		prefHelper.setConsent(PreferenceHelper.CONSENT_PERSONALIZED);
    		Log.d(TAG, "Consent status is " + ConsentStatus.PERSONALIZED);
		}
		                
	});
		        
		noButton.setOnClickListener(new View.OnClickListener(){
					                
			@Override
			public void onClick(View view) {
				mEuDialog.cancel();
				Toast.makeText(SimpleRunningLogActivity.this, SimpleRunningLogActivity.this.getString(R.string.thank_you), Toast.LENGTH_LONG).show();

	        	// set the consent to non-personalized
				ConsentInformation.getInstance(SimpleRunningLogActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
				prefHelper.setConsent(PreferenceHelper.CONSENT_NON_PERSONALIZED);
				Log.d(TAG, "Consent status is " + ConsentStatus.NON_PERSONALIZED);
			}
		                
	});
		        
		// Learn more closes the dialog without recording a choice and opens the privacy page
		// through ACTION_VIEW. With no consent saved, a later resume can show the dialog again.
		Button lmtv = layoutView.findViewById(R.id.tv_eu_learn_more);
		        
		lmtv.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View view) {
				mEuDialog.cancel();
				                    
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy/home"));
				startActivity(in);
	}
	
	});
	                
	}
	

    /**
     * A field rather than a local so onConsentFormLoaded can reach the built form; it is assigned
     * before load() is called, so it is set when that callback runs.
     */
    ConsentForm form;
	
    private void RequestGoogleConsent() {
    	// Start the consent process
    	URL privacyUrlPublisher = null;
    	try {
    	    privacyUrlPublisher = new URL("https://policy.example/privacy/home");
    	} catch (MalformedURLException e) {
    	    e.printStackTrace();
    	}

    	// The form offers both personalized and non-personalized ads, with the privacy URL built
    	// above.
    	form = new ConsentForm.Builder(this, privacyUrlPublisher)
	    .withListener(new ConsentFormListener() {
	        @Override
	        public void onConsentFormLoaded() {
	            // Consent form loaded successfully.
	            Log.d(TAG, "On consent form loaded.");
	            // The form is shown only once loading finishes; load() at the end of this method
	            // starts that.
	            form.show();
	        }

	        @Override
	        public void onConsentFormOpened() {
	            // Consent form was displayed.
	            Log.d(TAG, "On consent form opened.");
	        }

	        @Override
	        public void onConsentFormClosed(
	        ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	            // Consent form was closed.
	            Log.d(TAG, "On consent form closed.  Consent status = " + consentStatus );
	            Toast.makeText(SimpleRunningLogActivity.this, "Consent form closed with " + consentStatus + " status", Toast.LENGTH_LONG).show();
	        	if (userPrefersAdFree) {
		            // Ad free setting selected
	        	}
	        	// A status other than these two leaves the saved preference unchanged.
	        	if (consentStatus == ConsentStatus.PERSONALIZED) {  
            		Log.d(TAG, "Consent status is " + consentStatus);
            		prefHelper.setConsent(PreferenceHelper.CONSENT_PERSONALIZED);
            	} else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            		Log.d(TAG, "Consent status is " + consentStatus);
            		prefHelper.setConsent(PreferenceHelper.CONSENT_NON_PERSONALIZED);                        	
            	} 
	        	
	        }

	        @Override
	        public void onConsentFormError(String errorDescription) {
	            // Consent form error.
	            Log.d(TAG, "On consent form error.  Error description = " + errorDescription);
	        }
	    })
	    .withPersonalizedAdsOption()
	    .withNonPersonalizedAdsOption()
	    .build();

    	// Loading is asynchronous; display and results come back through the listener.
    	form.load();	
    }
    
    /**
     * Mirrors PopulateMonth, but over January 1 to December 31 of the current year and divided by
     * day of year.
     */
    private void PopulateYear() {
    	
        SimpleDateFormat curSdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
    	
        GregorianCalendar nowCal = new GregorianCalendar();
        nowCal.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar yearCal = new GregorianCalendar();
        yearCal.setTimeInMillis(System.currentTimeMillis());
        
        DistanceDisplayHelper disHelper = new DistanceDisplayHelper(this);
        DateDisplayHelper dateHelper = new DateDisplayHelper(this);

        RunDBHelper runDatasource = new RunDBHelper(this);
        runDatasource.open();
        
        // Only the year is needed, since the range spans the whole calendar year.
        int year = yearCal.get(yearCal.YEAR);

        Cursor myData = runDatasource.query_date(dateHelper.GetFormattedDate(year, 1, 1), dateHelper.GetFormattedDate(year, 12, 31));

        double total_distance = 0;
        
        // On an empty cursor the loop is skipped and the yearly total stays zero.
        myData.moveToFirst();
    	while (! myData.isAfterLast()) 
    	{	 
    		total_distance += myData.getFloat(4);
    		myData.moveToNext();
    	}
    	
    	int yearEnd;

    	// Both calendars hold the current time, so the divisor is today's day of year. With 30
    	// runs by day 60, runs per week is 30/60×7 = 3.5, and a total of 300 gives 7 × 5 = 35 per
    	// week.
    	if ((nowCal.get(nowCal.YEAR) == yearCal.get(yearCal.YEAR)))
    		yearEnd = yearCal.get(yearCal.DAY_OF_YEAR);
    	else 
    		yearEnd = yearCal.getActualMaximum(yearCal.DAY_OF_YEAR);

	    ((TextView) findViewById(R.id.yearAverageNumRuns)).setText("" + java.lang.Math.rint((double) myData.getCount() / (double) yearEnd * 7 * 100) / 100);
	    ((TextView) findViewById(R.id.yearAverageDistance)).setText(disHelper.GetDistanceNumber(7 * (total_distance / yearEnd))+ " " + disHelper.GetDistanceUnits());
	    
        // Closing the cursor and then the helper releases the database after every refresh.
        myData.close();
        runDatasource.close();
        
	}

}
