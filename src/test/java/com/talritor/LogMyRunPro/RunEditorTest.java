/*
 * Robolectric tests of the run editor: opening it from the fab, filling and saving a run,
 * rejecting a bad date, editing and deleting a stored run, confirming before leaving, and showing
 * units and dates as the manage screen sets them. Results are read straight from the runs table by
 * column index through RunDBHelper. In those rows column 1 is the date, always stored as
 * yyyy-MM-dd; column 4 is the distance in miles and column 5 the time in seconds. Text fields are
 * set directly, and pace is only recomputed when a field loses focus, so tests that assert pace
 * call leave first.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RunEditorTest {
    /**
     * The exact prompt shown both for the toolbar's up button and for back.
     */
    private static final String LEAVE = "Do you want to exit without saving this run?";

    @Before
    public void policyAccepted() {
        // Without the stored policy version, the home screen would start the opt-in first and
        // addScreen would not find the editor as the next started activity.
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
    }

    @Test
    public void fabOpensEditorWhereAddSavesTheRunAndCloses() {
        Host.installedAt(System.currentTimeMillis()); // a fresh install shows ads
        EditRunActivity e = addScreen();
        // A new run defaults to today in the default month-first format.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(e, R.id.dateEditText));
        e.findViewById(R.id.dateEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March and the field shows 03/14/2021.
        picker.updateDate(2021, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03/14/2021", text(e, R.id.dateEditText));
        ((Spinner) e.findViewById(R.id.spinner2)).setSelection(18);
        Spinner type = e.findViewById(R.id.runTypeSpinner);
        type.setSelection(2);
        // 0 h 40 min 5 s is 2405 s, the value column 5 must hold.
        fill(e, "5", "0", "40", "5");
        type(e, R.id.heartrateEditText, "150");
        type(e, R.id.notesEditText, "tempo");
        ((RatingBar) e.findViewById(R.id.ratingBar)).setRating(4);
        leave(e, R.id.secEditText);
        // 2405 s over 5 miles is 481 s, shown as 8:01 per mile.
        assertEquals("8:01 min/mile", text(e, R.id.paceTextView));

        e.findViewById(R.id.addButton).performClick();
        assertEquals("Run added.", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        Cursor run = onlyRun();
        // The date is stored year-first whatever format the field shows.
        assertEquals("2021-03-14", run.getString(1));
        assertEquals(18, run.getInt(2));
        RunTypeDBHelper types = new RunTypeDBHelper(Host.app());
        types.open();
        Cursor t = types.query_key(run.getInt(3));
        t.moveToFirst();
        // Column 3 holds a key into the run-type table, whose column 1 is the name the spinner
        // showed.
        assertEquals(type.getSelectedItem(), t.getString(1));
        assertEquals(5, run.getDouble(4), 1e-9);
        assertEquals(2405, run.getInt(5));
        assertEquals("tempo", run.getString(7));
        assertEquals(150, run.getInt(9));
        assertEquals(4, run.getDouble(11), 1e-9);
    }

    @Test
    public void badDateKeepsEditorOpenWithTheDateFormat() {
        EditRunActivity e = addScreen();
        type(e, R.id.dateEditText, "2021-03-14");
        fill(e, "5", "0", "40", "0");
        e.findViewById(R.id.addButton).performClick();
        // A year-first date fails the month-first check; the toast appends the expected pattern,
        // and nothing is saved.
        assertEquals(e.getString(R.string.date_format_error) + "mm/dd/yyyy.", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals(0, runs().getCount());
    }

    @Test
    public void aRunWithoutDistanceIsAddedAndUpdatedWithNoPace() {
        EditRunActivity e = addScreen();
        fill(e, "", "0", "40", "0");
        e.findViewById(R.id.addButton).performClick();
        Cursor run = onlyRun();
        // With the distance empty, the run is still added and column 6 stays 0.
        assertEquals(0, run.getInt(6));

        e = editScreen(run.getInt(0));
        type(e, R.id.minEditText, "45");
        e.findViewById(R.id.addButton).performClick();
        run = onlyRun();
        // Changing minutes to 45 with the hour and seconds still 0 gives 2700 s, and column 6
        // stays 0 on update as well.
        assertEquals(2700, run.getInt(5));
        assertEquals(0, run.getInt(6));
    }

    @Test
    public void infoIconExplainsTheScoreAndLeavingAsksFirst() {
        EditRunActivity e = addScreen();
        e.findViewById(R.id.reScoreInfo).performClick();
        assertEquals(e.getString(R.string.re_score_definition), message(latest()));
        press(DialogInterface.BUTTON_POSITIVE);

        shadowOf(e).clickMenuItem(android.R.id.home);
        // The up button asks before leaving. Negative keeps the editor open; back asks again, and
        // positive finishes it.
        assertEquals(LEAVE, message(latest()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(e.isFinishing());
        e.onBackPressed();
        assertEquals(LEAVE, message(latest()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(e.isFinishing());
    }

    @Test
    public void editorLoadsRunInUsersUnitsAndFormatUpdatesAndDeletes() {
        PreferenceHelper prefs = new PreferenceHelper(Host.app());
        // Kilometres and day-first dates, as the editor shows below.
        prefs.saveDistanceUnits(true);
        prefs.saveDateFormat(1);
        long id = Host.addRun(2021, 3, 14, 5, 2405, 150, "easy");

        EditRunActivity e = editScreen(id);
        assertEquals("14/03/2021", text(e, R.id.dateEditText));
        // The spinner's position matches the 7 that Host.addRun stores in column 2.
        assertEquals(7, ((Spinner) e.findViewById(R.id.spinner2)).getSelectedItemPosition());
        // 5 miles times 1.609344 is 8.04672 km, shown to two places.
        assertEquals("8.05", text(e, R.id.distanceEditText));
        assertEquals("km", text(e, R.id.milesUnits));
        // The stored 2405 s split into hours, minutes and seconds without zero padding.
        assertEquals("0:40:5", text(e, R.id.hourEditText) + ":" + text(e, R.id.minEditText) + ":"
                + text(e, R.id.secEditText));
        // 2405 s over 8.05 km is about 298.8 s; the expected 4:58 implies the fraction of a second
        // is dropped.
        assertEquals("4:58 min/km", text(e, R.id.paceTextView));
        assertEquals("150", text(e, R.id.heartrateEditText));
        assertEquals("easy", text(e, R.id.notesEditText));
        assertEquals(3, ((RatingBar) e.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("Update Run", text(e, R.id.addButton));
        assertEquals(View.VISIBLE, e.findViewById(R.id.deleteButton).getVisibility());

        type(e, R.id.minEditText, "45");
        type(e, R.id.notesEditText, "long");
        e.findViewById(R.id.addButton).performClick();
        assertEquals("Run updated.", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        Cursor run = onlyRun();
        assertEquals("2021-03-14", run.getString(1));
        // The shown 8.05 km converts back to about 5.002 miles, within the 0.01 tolerance. The
        // time becomes 0:45:5, that is 2705 s.
        assertEquals(5, run.getDouble(4), 0.01);
        assertEquals(2705, run.getInt(5));
        assertEquals("long", run.getString(7));

        e = editScreen(id);
        // Deleting asks first, and confirming removes the row and finishes the editor.
        e.findViewById(R.id.deleteButton).performClick();
        assertEquals("Are you sure you want to delete this run?", message(latest()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted the run from the database.", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        assertEquals(0, runs().getCount());
    }

    @Test
    public void manageRowsSetUnitsAndDateFormatThatTheEditorShowsAndReads() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        ListView rows = manage.findViewById(R.id.listView1);
        // Row 1 item 1 picks kilometres and row 2 item 1 the day-first format. Each row's summary
        // then names the current choice.
        pick(rows, 1, 1);
        pick(rows, 2, 1);
        assertEquals("Change from km", summary(rows, 1));
        assertEquals("Change from dd/mm/yyyy", summary(rows, 2));

        EditRunActivity e = addScreen();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(e, R.id.dateEditText));
        assertEquals("km", text(e, R.id.milesUnits));
        type(e, R.id.dateEditText, "14/03/2021");
        fill(e, "10", "0", "50", "0");
        leave(e, R.id.minEditText);
        // 10 km in 50 min is 3000 s over 10, 300 s, shown as 5:00 per km.
        assertEquals("5:00 min/km", text(e, R.id.paceTextView));
        e.findViewById(R.id.addButton).performClick();
        Cursor run = onlyRun();
        assertEquals("2021-03-14", run.getString(1));
        // The distance is stored in miles, 10 / 1.609344, about 6.2137.
        assertEquals(10 / 1.609344, run.getDouble(4), 1e-6);
        assertEquals(3000, run.getInt(5));
    }

    /**
     * The row is clicked with no view to open its choice dialog; then an entry in that dialog's
     * list is clicked and the looper idled.
     */
    private static void pick(ListView rows, int row, int item) {
        rows.performItemClick(null, row, row);
        ListView items = latest().getListView();
        items.performItemClick(null, item, item);
        idle();
    }

    private static void press(int button) {
        latest().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(ListView rows, int row) {
        View v = rows.getAdapter().getView(row, null, rows);
        return ((TextView) v.findViewById(R.id.itemDescription)).getText().toString();
    }

    /**
     * Goes through the home screen's fab and asserts that it starts the editor, then sets up the
     * editor from that very intent.
     */
    private static EditRunActivity addScreen() {
        SimpleRunningLogActivity home = Robolectric.buildActivity(SimpleRunningLogActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(EditRunActivity.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(EditRunActivity.class, add).setup().get();
    }

    private static EditRunActivity editScreen(long id) {
        // The same extras that the run list sends: new set to false, and the key as an int.
        Intent edit = new Intent(Host.app(), EditRunActivity.class).putExtra("new", false).putExtra("run_key", (int) id);
        return Robolectric.buildActivity(EditRunActivity.class, edit).setup().get();
    }

    private static void fill(EditRunActivity e, String distance, String h, String m, String s) {
        type(e, R.id.distanceEditText, distance);
        type(e, R.id.hourEditText, h);
        type(e, R.id.minEditText, m);
        type(e, R.id.secEditText, s);
    }

    /** The user moves on from a field: it gains focus and then loses it to the notes. */
    private static void leave(EditRunActivity e, int id) {
        // Focusing the field and then the notes field makes the first field lose focus, which is
        // when the pace is recomputed.
        e.findViewById(id).requestFocus();
        e.findViewById(R.id.notesEditText).requestFocus();
    }

    private static void type(EditRunActivity e, int id, String s) {
        ((EditText) e.findViewById(id)).setText(s);
    }

    private static String text(EditRunActivity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        // The message view that AlertDialog uses for its set message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Cursor runs() {
        // Reads the runs table with a null filter.
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        return db.query_where(null, 100);
    }

    /**
     * Fails unless the table holds exactly one run, then moves to that row so its columns can be
     * read.
     */
    private static Cursor onlyRun() {
        Cursor c = runs();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }
}
