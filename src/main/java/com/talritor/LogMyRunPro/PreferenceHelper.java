/*
 * Reads and writes the app's settings in one private SharedPreferences file. The values kept are
 * distance units, date format, default shoe, ad-free expiry, a random install ID, the last ad
 * popup date, privacy policy version, ad consent and EEA location. Each getter returns a fixed
 * default when its key is absent. Each setter writes through one editor and commits before
 * returning. getPopupViewDate also writes on its first call, seeding both the popup date and the
 * ad-free date.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PreferenceHelper {
    private static final String APP_SHARED_PREFS = "com.talritor.logmyrunpro"; //  Name of the shared preferences file
    private Context appContext;
    private SharedPreferences appSharedPrefs;
    /**
     * One editor is created per helper and shared by every setter; each setter commits right after
     * its put, so values are never left pending.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * The location and consent constants give the values stored under "in_eea" and
     * "consent_status".
     */
    static final boolean IN_EEA = true;
    static final boolean NOT_IN_EEA = false;
    static final int CONSENT_UNKNOWN = 0;
    static final int CONSENT_PERSONALIZED = 1;
    static final int CONSENT_NON_PERSONALIZED = 2;

    public PreferenceHelper(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
        this.appContext = context;
    }

    /**
     * Defaults to false. The weekly plot scales distances by 1.609344 only when this is true.
     */
    public boolean getDistanceUnits() {
        boolean use_km = appSharedPrefs.getBoolean("distance_units", false);
        return use_km;
    }

    public void saveDistanceUnits(boolean DistFmt) {
        prefsEditor.putBoolean("distance_units", DistFmt);
        prefsEditor.commit();
    }

    public int getDateFormat() {
        int dateFormat = appSharedPrefs.getInt("date_format", 0);
        return dateFormat;
    }

    public void saveDateFormat(int desired_format) {
        prefsEditor.putInt("date_format", desired_format);
        prefsEditor.commit();
    }

    public int getDefaultShoeID() {
        int default_shoe = appSharedPrefs.getInt("default_shoe", 0);
        return default_shoe;
    }

    public void setDefaultShoeID(int shoeID) {
        prefsEditor.putInt("default_shoe", shoeID);
        prefsEditor.commit();
    }

    /**
     * Stored as an int in yyyyMMdd form; 0 means it was never set.
     */
    public int getRemoveAdsDate() {
        int ad_free_expiration = appSharedPrefs.getInt("ad_free_date", 0);
        return ad_free_expiration;
    }

    public void setRemoveAdsDate(int dateInYYYYMMDD) {
        prefsEditor.putInt("ad_free_date", dateInYYYYMMDD);
        prefsEditor.commit();
    }


    /**
     * Generates the ID only while the stored value is 0. Math.random() times 100000000, truncated,
     * gives 0 to 99,999,999, and a draw of 0 leaves the key at 0, so the next call draws again.
     */
    public void setUniqueID() {
        int id = appSharedPrefs.getInt("unique_ID", 0);
        if (id == 0) {
            // generate a random number of up to 8 digits and save to shared prefs
             id = (int) (Math.random() * 100000000);
            prefsEditor.putInt("unique_ID", id);
            prefsEditor.commit();
        }
        return;
    }

    public int getUniqueID() {
        int id = appSharedPrefs.getInt("unique_ID",0);
        return id;
    }

    /**
     * Today formatted as yyyyMMdd and parsed to an int. Eight digits fit in an int, and these
     * values compare in date order.
     */
    public void setPopupViewDate() {
        Calendar calendar = GregorianCalendar.getInstance();
        Date today = new Date();
        calendar.setTime(today);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = formatter.format(calendar.getTime());
        int formattedDateInt = Integer.valueOf(formattedDate);
        prefsEditor.putInt("last_ad_popup_date", formattedDateInt);
        prefsEditor.commit();
    }

    /**
     * On the first call there is no stored date. The install time is formatted the same way,
     * falling back to time 0 if the package lookup fails. Today is stored as the popup date, and
     * the install date is stored as the ad-free date. The key is read again afterwards, so the
     * first call returns today rather than 0.
     */
    public int getPopupViewDate() {
        int id = appSharedPrefs.getInt("last_ad_popup_date", 0);
        if (id == 0) {  // no pop up date entry yet
            // get the date the app was first installed
           long installed;
           try {
               installed = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
           } catch (PackageManager.NameNotFoundException e) {
               installed = 0;
               e.printStackTrace();
           }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            String formattedDate = formatter.format(new Date(installed));
            int formattedDateInt = Integer.valueOf(formattedDate);
            // this sets the popup date to today
            setPopupViewDate();
            // store the install date as the ad free date
            setRemoveAdsDate(formattedDateInt);
        }
        return appSharedPrefs.getInt("last_ad_popup_date", 0);
    }

    public int getPrivacyPolicyVersion() {
        return appSharedPrefs.getInt("privacy_policy", 0);
    }

    public void setPrivacyPolicyVersion(int version) {
        prefsEditor.putInt("privacy_policy", version);
        prefsEditor.commit();
    }

    public void setConsent(int consentStatus) {
        prefsEditor.putInt("consent_status", consentStatus);
        prefsEditor.commit();
    }

    public int getConsent() {
        return appSharedPrefs.getInt("consent_status", CONSENT_UNKNOWN);
    }

    public void setLocation(boolean inApplicableLocation) {
        prefsEditor.putBoolean("in_eea", inApplicableLocation);
        prefsEditor.commit();
    }

    // by default treated as in the European economic area if no location was saved
    public boolean getLocation() {
        return appSharedPrefs.getBoolean("in_eea", IN_EEA);
    }

}
