/*
 * Robolectric tests of what the app shows before and around ads: the privacy opt-in at launch, the
 * consent dialog on the launcher, the remove-ads selector, the promo code row in the manage list,
 * and the timed remove-ads popup. Each test first writes the state it needs into PreferenceHelper,
 * shared preferences or the package's install time through Host, and only then builds the
 * launcher, because what the launcher opens is checked right after setup. The helpers build a
 * fresh launcher on every call. They idle the main looper after clicks and resumes, so posted
 * dialogs and toasts exist before they are asserted.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndAdsTest {

    @Test
    public void privacyPolicyIsShownAtLaunchUntilAccepted() {
        // With no accepted policy version stored, the first activity a freshly set-up launcher
        // starts is the opt-in screen.
        Intent opened = startLauncher().getNextStartedActivity();
        assertEquals(PrivacyPolicyOptIn.class.getName(), opened.getComponent().getClassName());

        PrivacyPolicyOptIn optIn = Robolectric.buildActivity(PrivacyPolicyOptIn.class, opened).setup().get();
        optIn.findViewById(R.id.acceptButton).performClick();
        assertTrue(optIn.isFinishing());
        // Accepting stores version 2, the same value accepted() writes to skip the opt-in in the
        // other tests.
        assertEquals(2, new PreferenceHelper(Host.app()).getPrivacyPolicyVersion());

        // Once the version is stored, a new launcher starts nothing.
        assertNull(startLauncher().getNextStartedActivity());
    }

    @Test
    public void consentDialogAsksOnResumeUntilChosenAndResetAsksAgain() {
        accepted();
        ActivityController<SimpleRunningLogActivity> launcher = launcher();
        // Idling lets the consent dialog come up on resume before consentButton asserts that it is
        // showing.
        idle();
        consentButton(R.id.btn_eu_consent_yes).performClick();
        assertEquals("Thank you.", ShadowToast.getTextOfLatestToast());
        // Yes stores 1. The later resume then shows no new dialog, so the latest dialog stays the
        // very same object.
        assertEquals(1, new PreferenceHelper(Host.app()).getConsent());
        Dialog answered = ShadowDialog.getLatestDialog();
        resume(launcher);
        assertSame(answered, ShadowDialog.getLatestDialog());

        // Row 6 of the manage list resets the choice to 0, so the next resume asks again with a
        // new dialog.
        clickRow(Robolectric.buildActivity(ManageActivity.class).setup().get(), 6);
        assertEquals(Host.app().getString(R.string.consent_selection_reset), ShadowToast.getTextOfLatestToast());
        resume(launcher);
        assertNotSame(answered, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, new PreferenceHelper(Host.app()).getConsent());
    }

    @Test
    public void consentNoStoresItsChoiceAndLearnMoreStoresNone() {
        accepted();
        ActivityController<SimpleRunningLogActivity> launcher = launcher();
        idle();
        // Learn more starts a VIEW intent for the policy page, stores no choice (0) and leaves the
        // dialog no longer showing.
        consentButton(R.id.tv_eu_learn_more).performClick();
        Intent view = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://policy.example/privacy/home"), view.getData());
        assertEquals(0, new PreferenceHelper(Host.app()).getConsent());

        Dialog first = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        resume(launcher);
        // Because no choice was stored, the next resume builds a new dialog.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        consentButton(R.id.btn_eu_consent_no).performClick();
        // No stores 2, and like Yes it stops the dialog on later resumes.
        assertEquals(2, new PreferenceHelper(Host.app()).getConsent());
        Dialog answered = ShadowDialog.getLatestDialog();
        resume(launcher);
        assertSame(answered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeAdsFromTheDrawerShowsBothFailuresAndItsButtons() {
        // An install time of now turns ads on, so the drawer has the remove-ads item.
        Host.installedAt(System.currentTimeMillis());
        accepted();
        SimpleRunningLogActivity main = launcher().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.removeAdsReward, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoveAdsSelector.class.getName(), opened.getComponent().getClassName());

        RemoveAdsSelector selector = Robolectric.buildActivity(RemoveAdsSelector.class, opened).setup().get();
        // After idling, both failures have been reported: a store-connect toast and the ad-load
        // message in place of the spinner.
        idle();
        assertEquals(Host.app().getString(R.string.play_store_connect_fail), ShadowToast.getTextOfLatestToast());
        TextView loading = selector.findViewById(R.id.loadingText);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Ad load failed.  Check network connection.", loading.getText().toString());
        assertEquals(View.GONE, selector.findViewById(R.id.progressBar).getVisibility());
        // Both purchase buttons stay visible but cannot be pressed.
        for (int id : new int[]{R.id.oneWeekButton, R.id.oneYearButton}) {
            assertEquals(View.VISIBLE, selector.findViewById(id).getVisibility());
            assertFalse(selector.findViewById(id).isEnabled());
        }
        selector.findViewById(R.id.cancelButton).performClick();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void promoCodeRemovesAdsAndEnableAdsBringsThemBack() {
        Host.installedAt(System.currentTimeMillis());
        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class).setup();
        // While ads are on, row 8 offers the promo code.
        assertEquals("Enter Promo Code", rowTitle(manage.get(), 8));
        clickRow(manage.get(), 8);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        // find walks the dialog's view tree for its first EditText, since the field has no id used
        // here.
        find(EditText.class, promo.getWindow().getDecorView()).setText("runfree365");
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Host.app().getString(R.string.ads_removed_for_one_year), ShadowToast.getTextOfLatestToast());
        // Row 8 is read again only after a pause and resume, where the test expects it to offer
        // Enable Ads.
        manage.pause().resume();
        assertEquals("Enable Ads", rowTitle(manage.get(), 8));

        // Confirming row 8's dialog turns ads back on, and the row offers the promo code again.
        clickRow(manage.get(), 8);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        manage.pause().resume();
        assertEquals("Enter Promo Code", rowTitle(manage.get(), 8));
    }

    @Test
    public void removeAdsOpensByItselfFourDaysAfterItWasLastSeenOnlyWithAdsAndAConsentChoice() {
        accepted();
        new PreferenceHelper(Host.app()).setConsent(PreferenceHelper.CONSENT_NON_PERSONALIZED);
        lastPopupDaysAgo(5);
        // Without the install time set to now, nothing opens even five days after the last popup,
        // and the drawer has no remove-ads item.
        assertNull(startLauncher().getNextStartedActivity());
        assertNull(menuItem(launcher().get(), R.id.removeAdsReward));

        Host.installedAt(System.currentTimeMillis());
        // With ads on, four days since the last popup is not enough.
        lastPopupDaysAgo(4);
        assertNull(startLauncher().getNextStartedActivity());
        lastPopupDaysAgo(5);
        new PreferenceHelper(Host.app()).setConsent(PreferenceHelper.CONSENT_UNKNOWN);
        // Five days with consent still unknown opens nothing either.
        assertNull(startLauncher().getNextStartedActivity());

        new PreferenceHelper(Host.app()).setConsent(PreferenceHelper.CONSENT_PERSONALIZED);
        // Five days, ads on and a consent choice stored: the launcher opens the selector.
        Intent opened = startLauncher().getNextStartedActivity();
        assertEquals(RemoveAdsSelector.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(RemoveAdsSelector.class, opened).setup();
        // Once the selector has been set up, an immediate relaunch opens nothing.
        assertNull(startLauncher().getNextStartedActivity());
    }

    private static void accepted() {
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
    }

    /**
     * Stores the day as a yyyyMMdd string parsed to an int, that is year*10000 + month*100 + day,
     * in the file and key the app reads.
     */
    private static void lastPopupDaysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        Host.app().getSharedPreferences("com.talritor.logmyrunpro", 0).edit()
                .putInt("last_ad_popup_date", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime())))
                .commit();
    }

    /**
     * Each call builds and sets up a new launcher, so each one runs its launch checks again.
     */
    private static ActivityController<SimpleRunningLogActivity> launcher() {
        return Robolectric.buildActivity(SimpleRunningLogActivity.class).setup();
    }

    private static org.robolectric.shadows.ShadowActivity startLauncher() {
        return shadowOf(launcher().get());
    }

    /**
     * A pause then resume triggers the on-resume checks, and idling runs what they post.
     */
    private static void resume(ActivityController<?> controller) {
        controller.pause().resume();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails at once if the latest dialog is not showing, so a click never lands on a stale dialog.
     */
    private static View consentButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /**
     * Menu.findItem returns null when the drawer menu lacks the item.
     */
    private static android.view.MenuItem menuItem(SimpleRunningLogActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * The row view is built from the adapter so the click carries a real view, with the row index
     * passed as both position and id.
     */
    private static void clickRow(ManageActivity manage, int row) {
        ListView list = manage.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String rowTitle(ManageActivity manage, int row) {
        ListView list = manage.findViewById(R.id.listView1);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.itemHeading)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the type, or null when the tree has none.
     */
    private static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
