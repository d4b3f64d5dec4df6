/*
 * Decides whether ads are shown and records how long they stay removed, storing a removal date
 * through PreferenceHelper as a yyyyMMdd integer. Dates are compared as such integers, which sort
 * in calendar order because year, month and day are written most significant first. The removeAds
 * methods store today plus a number of days, and enableAds stores 0. areAdsEnabled reads the
 * stored value on every call, so a change takes effect at the next check.
 */
package com.talritor.LogMyRunPro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdHelperFunction {
    private Context appContext;
    private final int DEV_AD_DATE = 20191230;
    /**
     * Install cutoff in the same yyyyMMdd integer form; areAdsEnabled compares the install date
     * against this one.
     */
    private final int ACTUAL_AD_DATE = 20181226;

    public AdHelperFunction(Context context){
        appContext = context;
    }

    /**
     * Ads show only when the first install date is on or after the cutoff and the stored removal
     * date is strictly before today. A removal date equal to today therefore still hides ads for
     * that whole day. If the package is not found, NameNotFoundException passes to the caller.
     */
    public boolean areAdsEnabled() throws PackageManager.NameNotFoundException {
        // Ads are shown for installs on or after the cutoff date, unless
        // a stored ad removal date has not yet passed.

        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        long firstInstalled =  packageInfo.firstInstallTime;

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        int intFirstInstalled = Integer.valueOf(dateformat.format(new Date(firstInstalled)));

        int adCutoffDate = ACTUAL_AD_DATE;

        // get current date
        int intCurrentDate = 0;
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        intCurrentDate = Integer.valueOf(dateformat.format(calendar.getTime()));

        PreferenceHelper prefManager = new PreferenceHelper(appContext);
        int intRemoveAdsDate = prefManager.getRemoveAdsDate();

        if (intFirstInstalled >= adCutoffDate  && intRemoveAdsDate < intCurrentDate) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Stores today plus 5 days; because areAdsEnabled compares strictly, ads come back on the
     * sixth day. Calendar.add carries past the end of the year, so a late December date rolls into
     * the next year.
     */
    void removeAdsForFiveDays(){
        // Add 5 days to current date.
        int intRemoveAdsDate = 0;
        Calendar later = GregorianCalendar.getInstance();
        later.setTime(new Date());
        later.add(GregorianCalendar.DAY_OF_YEAR, 5);
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        intRemoveAdsDate = Integer.valueOf(dateformat.format(later.getTime()));
        PreferenceHelper prefManager = new PreferenceHelper(appContext);
        prefManager.setRemoveAdsDate(intRemoveAdsDate);

    }

    void removeAdsForOneYear(){
        // Add 365 days to current date.
        int intRemoveAdsDate = 0;
        Calendar later = GregorianCalendar.getInstance();
        later.setTime(new Date());
        later.add(GregorianCalendar.DAY_OF_YEAR, 365);

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        intRemoveAdsDate = Integer.valueOf(dateformat.format(later.getTime()));

        PreferenceHelper prefManager = new PreferenceHelper(appContext);
        prefManager.setRemoveAdsDate(intRemoveAdsDate);
    }

    void removeAdsForTenYears(){
        // Add 3650 days to current date.
        int intRemoveAdsDate = 0;
        Calendar later = GregorianCalendar.getInstance();
        later.setTime(new Date());
        later.add(GregorianCalendar.DAY_OF_YEAR, 3650);

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        intRemoveAdsDate = Integer.valueOf(dateformat.format(later.getTime()));

        PreferenceHelper prefManager = new PreferenceHelper(appContext);
        prefManager.setRemoveAdsDate(intRemoveAdsDate);
    }

    /**
     * 0 is below any formatted date, so the removal condition always holds and only the install
     * cutoff decides.
     */
    void enableAds(){
        PreferenceHelper prefManager = new PreferenceHelper(appContext);
        prefManager.setRemoveAdsDate(0);
    }
}
