/*
 * Drives the run type screens under Robolectric: the first row of ManageActivity opens
 * RunTypeListActivity, whose fab and row taps open EditRunTypeActivity, and each save or delete
 * there is checked against RunTypeDBHelper and RunDBHelper. Robolectric starts no activity by
 * itself, so each next screen is built from the intent the previous one recorded as started. The
 * tests rely on five stored run types with keys 0 to 4, with "Base Run" at key 1 and "Long Run" at
 * key 2, so a new type gets key and list position 5.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunTypesTest {

    @Test
    public void manageOpensTypesThatAddAndRename() {
        Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        ((ListView) manage.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(RunTypeListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(RunTypeListActivity.class, next).setup().get();
        assertEquals(5, listView(list).getAdapter().getCount());

        list.findViewById(R.id.fab).performClick();
        Activity add = editor(list);
        // A type being added has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.deleteButton).getVisibility());
        save(add, "Hill Run");
        assertTrue(add.isFinishing());
        assertEquals("Run type added.", ShadowToast.getTextOfLatestToast());

        // A new list activity is built so the count is read from the database after the add; the
        // added type comes last.
        list = Robolectric.buildActivity(RunTypeListActivity.class).setup().get();
        assertEquals(6, listView(list).getAdapter().getCount());
        listView(list).performItemClick(null, 5, 5);
        Activity edit = editor(list);
        assertEquals("Hill Run", ((EditText) edit.findViewById(R.id.editText2)).getText().toString());
        save(edit, "Hills");
        assertEquals("Run type updated.", ShadowToast.getTextOfLatestToast());
        // Reads the database, not the list, so this checks that the rename was stored under key 5.
        assertEquals("Hills", title(5));
    }

    @Test
    public void deleteMovesItsRunsToTypeZeroAndTypeZeroStays() {
        long run = Host.addRun(2024, 3, 1, 5, 1800, 0, "");
        RunDBHelper runs = new RunDBHelper(Host.app()).open();
        // Rewrites the run so that its run type, the 3 after the 7, is 3; column 3 of the cursor
        // read below holds that type.
        runs.update((int) run, "03/01/2024", 7, 3, 5, 1800, "", 0, 0, 0, 3);
        runs.close();

        Activity edit = Robolectric.buildActivity(EditRunTypeActivity.class, key(3)).setup().get();
        edit.findViewById(R.id.deleteButton).performClick();
        // Deleting asks first, and yes() confirms.
        yes();
        assertTrue(edit.isFinishing());
        assertEquals(null, title(3));
        runs = new RunDBHelper(Host.app()).open();
        Cursor c = runs.query_key((int) run);
        c.moveToFirst();
        // The deleted type's runs are kept but moved to type 0.
        assertEquals(0, c.getInt(3));
        runs.close();

        edit = Robolectric.buildActivity(EditRunTypeActivity.class, key(0)).setup().get();
        // Type 0 takes the runs of deleted types, so its editor offers no delete.
        assertEquals(View.GONE, edit.findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void blankAndDuplicateTitlesRefused() {
        RunTypeDBHelper db = new RunTypeDBHelper(Host.app()).open();
        assertEquals(-1, db.insert(""));
        assertEquals(-2, db.insert("Long Run"));
        // -1 means a blank title and -2 a title that another type already has; a successful update
        // gives 1.
        assertEquals(-1, db.update(1, ""));
        assertEquals(-2, db.update(1, "Long Run"));
        // Key 2 may keep its own title, because only another type's title counts as a duplicate.
        assertEquals(1, db.update(2, "Long Run"));
        db.close();

        Activity edit = Robolectric.buildActivity(EditRunTypeActivity.class, key(1)).setup().get();
        save(edit, "Tempo Run");
        assertEquals("Title is the same as another run type.", ShadowToast.getTextOfLatestToast());
        save(edit, "");
        assertEquals("Title cannot be blank.", ShadowToast.getTextOfLatestToast());
        // A refused title only shows a toast: the editor stays open and key 1 keeps "Base Run".
        assertFalse(edit.isFinishing());
        assertEquals("Base Run", title(1));
    }

    private static Intent key(int id) {
        // With "new" false, the editor works on the stored type whose key is in run_type_key.
        return new Intent(Host.app(), EditRunTypeActivity.class).putExtra("new", false).putExtra("run_type_key", id);
    }

    private static ListView listView(Activity a) {
        return a.findViewById(R.id.listView1);
    }

    private static Activity editor(Activity from) {
        // getNextStartedActivity takes the intent off Robolectric's queue and gives null if
        // nothing was started, which fails on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(EditRunTypeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditRunTypeActivity.class, intent).setup().get();
    }

    private static void save(Activity editor, String title) {
        ((TextView) editor.findViewById(R.id.editText2)).setText(title);
        editor.findViewById(R.id.addButton).performClick();
    }

    private static String title(int id) {
        RunTypeDBHelper db = new RunTypeDBHelper(Host.app()).open();
        Cursor c = db.query_key(id);
        // Column 1 is the title; null tells that no row has this key.
        String title = c.moveToFirst() ? c.getString(1) : null;
        db.close();
        return title;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click may post its work to the main looper, which Robolectric keeps paused; idling
        // runs that work before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
