/*
 * Robolectric tests of the run list: the drawer opens it with the newest runs first, tap and
 * long-press lead to editing or deleting, the filter screen narrows it, and recycled rows show
 * heart rate correctly. The field list holds the list under test; openList or the first test must
 * set it before any helper that reads it. A filter round trip follows the real order. openFilter
 * clicks the menu action, takes the intent started for result, pauses the list and sets up the
 * filter screen from that intent. apply hands the filter's result back to the list, resumes it,
 * and returns the shown runs by the last character of their notes.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RunListTest {
    /**
     * The only state shared between helpers: listView, shown, title, openFilter and apply all read
     * it.
     */
    private ActivityController<RunListActivity> list;

    @Before
    public void policyAccepted() {
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
    }

    @Test
    public void drawerListShowsNewest100RunsThatTapEditsAndLongPressEditsOrDeletes() {
        // 101 runs on consecutive days with notes r0 to r100, one more than the list shows.
        long[] ids = new long[101];
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.JANUARY, 1);
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        for (int i = 0; i < ids.length; i++) {
            // %1$tm/%1$td/%1$tY formats the one calendar argument as a month-first date.
            ids[i] = db.insert(String.format("%1$tm/%1$td/%1$tY", day), 7, 0, 5, 1500, "r" + i, 0, 0, 0, 3);
            day.add(Calendar.DATE, 1);
        }
        db.close();
        SimpleRunningLogActivity home = Robolectric.buildActivity(SimpleRunningLogActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.run_list_heading, 0);
        list = Robolectric.buildActivity(RunListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        List<String> shown = shown();
        // Only 100 rows appear, newest first, so r0, the oldest, is left out.
        assertEquals(100, shown.size());
        assertEquals("r100", shown.get(0));
        assertFalse(shown.contains("r0"));
        View row = listView().getAdapter().getView(0, null, listView());
        // Run 100 falls 100 days after the first, which is the date the top row shows.
        assertEquals("04/10/2020", text(row, R.id.weekdayTextView));
        assertEquals("5.0 miles", text(row, R.id.distanceTextView));
        // 1500 s over 5 miles is 300 s, shown as 5:00 per mile.
        assertEquals("5:00 min/mile", text(row, R.id.paceTextView));

        // Tapping row 0 edits the newest run.
        listView().performItemClick(null, 0, 0);
        assertEditsRun(ids[100]);
        // Long-pressing row 1 and taking the first menu entry edits the run one older.
        longPress(1, 0);
        assertEditsRun(ids[99]);
        // The second long-press entry deletes, after a titled confirmation.
        longPress(0, 1);
        assertEquals("Delete this run?", ((TextView) latest().findViewById(R.id.alertTitle)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted this run.", ShadowToast.getTextOfLatestToast());
        shown = shown();
        // With r100 gone, r99 is on top and r0 moves up into the 100th row.
        assertEquals(Arrays.asList("r99", "r0"), Arrays.asList(shown.get(0), shown.get(99)));
        // Only the one run was deleted from the table.
        assertEquals(100, new RunDBHelper(Host.app()).open().query_where(null, 200).getCount());
    }

    @Test
    public void filterActionNarrowsTheListAndClearShowsAll() {
        runs();
        openList();
        RunFilterActivity f = openFilter();
        ((CheckBox) f.findViewById(R.id.date_CheckBox)).performClick();
        assertEquals(View.VISIBLE, f.findViewById(R.id.date_layout_1).getVisibility());
        ((Spinner) f.findViewById(R.id.date_option_1)).setSelection(3);
        EditText date = f.findViewById(R.id.date_filter_1);
        long now = SystemClock.uptimeMillis();
        // The date field opens its picker on a touch down, so a touch event is dispatched rather
        // than a click.
        date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at 0, so 2 is March and the field shows 03/14/2021.
        picker.updateDate(2021, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03/14/2021", date.getText().toString());
        click(f, "Filter");
        assertEquals(Arrays.asList("b"), apply(f));
        // A filtered list switches the toolbar title.
        assertEquals(f.getString(R.string.run_list_filtered), title());

        f = openFilter();
        click(f, "Clear");
        // Clear brings all three runs back, newest first, with the plain title.
        assertEquals(Arrays.asList("c", "b", "a"), apply(f));
        assertEquals(f.getString(R.string.run_list), title());
    }

    @Test
    public void filterScreenRefusesNoFilterOrBadDate() {
        // Set up alone, with no list behind it, since only its checks are tested.
        RunFilterActivity f = Robolectric.buildActivity(RunFilterActivity.class).setup().get();
        // With no box checked, Filter shows a toast and the screen stays open.
        click(f, "Filter");
        assertEquals(f.getString(R.string.no_filter_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        set(f, R.id.date_CheckBox, R.id.date_option_2, 2, R.id.date_filter_2, "2021-03-14");
        click(f, "Filter");
        assertEquals(f.getString(R.string.invalid_date_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
    }

    @Test
    public void dateFiltersIncludeTheChosenDay() {
        runs();
        openList();
        assertEquals(Arrays.asList("b", "a"), filter(f -> set(f, R.id.date_CheckBox, R.id.date_option_1, 1,
                R.id.date_filter_1, "03/14/2021")));
        assertEquals(Arrays.asList("c", "b"), filter(f -> set(f, R.id.date_CheckBox, R.id.date_option_1, 2,
                R.id.date_filter_1, "03/14/2021")));
        // Two date options on the same box join, and here only b lies on or after and on or before
        // its own day.
        assertEquals(Arrays.asList("b"), filter(f -> {
            set(f, R.id.date_CheckBox, R.id.date_option_1, 2, R.id.date_filter_1, "03/14/2021");
            set(f, R.id.date_CheckBox, R.id.date_option_2, 1, R.id.date_filter_2, "03/14/2021");
        }));
        assertEquals(Arrays.asList("c"), filter(f -> set(f, R.id.date_CheckBox, R.id.date_option_2, 3,
                R.id.date_filter_2, "03/15/2021")));
    }

    @Test
    public void typeDistanceHeartRateRatingAndNoteFiltersJoinWithAnd() {
        runs();
        openList();
        // Expected to match b and c, the two runs stored with type 1.
        Consumer<RunFilterActivity> type1 = f -> set(f, R.id.type_CheckBox, R.id.run_type_spinner, 1, 0, null);
        // Matches "hill a" and "Hill c", so the expected note match ignores case.
        Consumer<RunFilterActivity> hill = f -> set(f, R.id.note_CheckBox, 0, 0, R.id.note_text, "hill");
        assertEquals(Arrays.asList("c", "b"), filter(type1));
        assertEquals(Arrays.asList("b", "a"), filter(f -> set(f, R.id.distance_CheckBox, R.id.distance_option, 0,
                R.id.distance_EditText, "6.2")));
        assertEquals(Arrays.asList("c", "b"), filter(f -> set(f, R.id.distance_CheckBox, R.id.distance_option, 1,
                R.id.distance_EditText, "6.2")));
        assertEquals(Arrays.asList("c"), filter(f -> set(f, R.id.distance_CheckBox, R.id.distance_option, 2,
                R.id.distance_EditText, "1")));
        assertEquals(Arrays.asList("c"), filter(f -> set(f, R.id.heartrate_CheckBox, R.id.heartrate_option, 1,
                R.id.heartrate_EditText, "150")));
        assertEquals(Arrays.asList("b", "a"), filter(f -> set(f, R.id.rating_CheckBox, R.id.rating_option, 0,
                R.id.rating_EditText, "4")));
        assertEquals(Arrays.asList("c", "a"), filter(hill));
        // Both filters at once keep only runs that pass each, here c.
        assertEquals(Arrays.asList("c"), filter(type1.andThen(hill)));
    }

    @Test
    public void recycledRowShowsTheHeartRateOfARunThatHasOne() {
        Host.addRun(2021, 3, 14, 3, 1500, 0, "none");
        Host.addRun(2021, 3, 13, 3, 1500, 150, "hr");
        openList();
        ListAdapter adapter = listView().getAdapter();
        View row = adapter.getView(0, null, listView());
        // The newest run has heart rate 0, so its row hides the field while keeping its space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.heartrateTextView).getVisibility());
        // Passing the row back in as the reused view returns the same view, which must show again
        // for the run with 150.
        assertSame(row, adapter.getView(1, row, listView()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.heartrateTextView).getVisibility());
        assertEquals("150 bpm", text(row, R.id.heartrateTextView));
    }

    /**
     * Each run's notes end in its name, a, b or c, which is what apply returns.
     */
    private static void runs() {
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        db.insert("03/13/2021", 7, 0, 3.0, 1500, "hill a", 0, 140, 0, 2);
        db.insert("03/14/2021", 7, 1, 6.2, 1500, "b", 0, 0, 0, 4);
        db.insert("03/15/2021", 7, 1, 10.0, 1500, "Hill c", 0, 165, 0, 5);
        db.close();
    }

    private List<String> filter(Consumer<RunFilterActivity> setUp) {
        RunFilterActivity f = openFilter();
        setUp.accept(f);
        click(f, "Filter");
        return apply(f);
    }

    /** Checks a filter's box, picks its option and types its value (0 and null where it has none). */
    private static void set(RunFilterActivity f, int box, int option, int choice, int field, String value) {
        ((CheckBox) f.findViewById(box)).setChecked(true);
        // An id of 0 means the filter has no option or field, as with the type and note filters.
        if (option != 0) {
            ((Spinner) f.findViewById(option)).setSelection(choice);
        }
        if (field != 0) {
            ((EditText) f.findViewById(field)).setText(value);
        }
    }

    private void openList() {
        list = Robolectric.buildActivity(RunListActivity.class).setup();
    }

    private RunFilterActivity openFilter() {
        shadowOf(list.get()).clickMenuItem(R.id.action_filter);
        Intent request = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(RunFilterActivity.class.getName(), request.getComponent().getClassName());
        // The list is paused while the filter screen is in front, so the resume in apply runs as
        // on a real return.
        list.pause();
        return Robolectric.buildActivity(RunFilterActivity.class, request).setup().get();
    }

    private List<String> apply(RunFilterActivity f) {
        assertTrue(f.isFinishing());
        // The request intent names the filter activity, like the one started for result, and
        // carries the filter's own result code and data.
        shadowOf(list.get()).receiveResult(new Intent(list.get(), RunFilterActivity.class),
                shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        list.resume();
        List<String> shown = shown();
        // Each row's notes reduced to their last character, the run's name.
        shown.replaceAll(notes -> notes.substring(notes.length() - 1));
        return shown;
    }

    private static void click(RunFilterActivity f, String label) {
        findButton(f.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Depth-first search by button label; contentEquals compares the text without turning it into
     * a String first.
     */
    private static Button findButton(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) v).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private void longPress(int position, int item) {
        // Calls the long-click listener directly with no view, then picks an entry from the menu
        // dialog it shows.
        listView().getOnItemLongClickListener().onItemLongClick(listView(), null, position, position);
        latest().getListView().performItemClick(null, item, item);
        idle();
    }

    private void assertEditsRun(long id) {
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(EditRunActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.getBooleanExtra("new", true));
        assertEquals((int) id, edit.getIntExtra("run_key", -1));
        // Exactly one activity was started by the tap or menu entry.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    private ListView listView() {
        return list.get().findViewById(R.id.listView1);
    }

    private List<String> shown() {
        List<String> notes = new ArrayList<>();
        View row = null;
        for (int i = 0; i < listView().getAdapter().getCount(); i++) {
            // Each row view is passed back as the reused view for the next, so rows are read
            // through the recycling path.
            row = listView().getAdapter().getView(i, row, listView());
            notes.add(text(row, R.id.notesTextView));
        }
        return notes;
    }

    private String title() {
        return ((Toolbar) list.get().findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latest().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
