/*
 * Tests when ads show, driving AdHelperFunction and PreferenceHelper against the same Host.app()
 * context. Ads depend on the install time passed to Host.installedAt and on a removal date stored
 * as a yyyyMMdd int. A promo code is entered through the real ManageActivity dialog, so that path
 * is covered end to end.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final AdHelperFunction ads = new AdHelperFunction(Host.app());
    private final PreferenceHelper prefs = new PreferenceHelper(Host.app());

    @Test
    public void adsFollowTheInstallCutoffAndTheRemovalDate() throws Exception {
        // A minute before and a minute after the same midnight give opposite results, which pins
        // the install cutoff to that midnight.
        Host.installedAt(new GregorianCalendar(2018, Calendar.DECEMBER, 25, 23, 59).getTimeInMillis());
        assertFalse(ads.areAdsEnabled());
        Host.installedAt(new GregorianCalendar(2018, Calendar.DECEMBER, 26, 0, 1).getTimeInMillis());
        assertTrue(ads.areAdsEnabled());

        // A removal date of today still turns ads off and yesterday does not, so the removal date
        // counts through its own day.
        prefs.setRemoveAdsDate(daysFromToday(0));
        assertFalse(ads.areAdsEnabled());
        prefs.setRemoveAdsDate(daysFromToday(-1));
        assertTrue(ads.areAdsEnabled());
    }

    @Test
    public void videoRewardTurnsAdsOffThroughItsFifthDay() throws Exception {
        // An install time of now falls after the cutoff, so only the reward's removal date can
        // turn ads off here.
        Host.installedAt(System.currentTimeMillis());
        ads.removeAdsForFiveDays();
        assertRemovedThrough(5);
    }

    @Test
    public void promoCodesRemoveAdsForTheirTimeAndOthersAreRefused() throws Exception {
        Host.installedAt(System.currentTimeMillis());
        // This code and the next differ in letter case from each other, and both are accepted.
        enterPromoCode("RunFree365");
        assertEquals(Host.app().getString(R.string.ads_removed_for_one_year), ShadowToast.getTextOfLatestToast());
        assertRemovedThrough(365);

        // Turning ads back on resets the removal date, so each code starts from the same state;
        // the last check shows the reset value is 0.
        ads.enableAds();
        enterPromoCode("runfree3650");
        assertEquals(Host.app().getString(R.string.ads_removed_ten_years), ShadowToast.getTextOfLatestToast());
        assertRemovedThrough(3650);

        ads.enableAds();
        enterPromoCode("runfree36");
        assertEquals(Host.app().getString(R.string.invalid_promo_code), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getRemoveAdsDate());
        assertTrue(ads.areAdsEnabled());
    }

    /**
     * Ads must be off and the stored date must equal today plus the given days, e.g. 5 for the
     * video reward.
     */
    private void assertRemovedThrough(int days) throws Exception {
        assertFalse(ads.areAdsEnabled());
        assertEquals(daysFromToday(days), prefs.getRemoveAdsDate());
    }

    /**
     * Uses the default calendar and yyyyMMdd, giving the same eight-digit form that
     * getRemoveAdsDate is compared in.
     */
    private static int daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
    }

    /**
     * Opens the manage screen, clicks list position 8, fills the dialog's text field and presses
     * its positive button. Idling the main looper lets posted work, such as the toast, finish
     * before the caller checks it.
     */
    private static void enterPromoCode(String code) {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(promo.getWindow().getDecorView()).setText(code);
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the dialog's views that returns the first EditText, or null when the
     * tree holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
