/*
 * Checks shoe tracking end to end under Robolectric: shoes and runs are written through
 * ShoeDBHelper and RunDBHelper, then ShoeClosetActivity, EditShoeActivity and the run editor's
 * shoe spinner are built, and their views and toasts are compared with what the database should
 * hold. Screens open by following the intent the previous activity recorded. The long-press menu
 * and the confirm dialogs are driven through Robolectric's latest dialog, followed by an idle of
 * the main looper. Starting mileage is stored in miles in column 4 of a shoe row and shown in
 * miles, or in kilometres after saveDistanceUnits(true).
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ShoesTest {

    @Test
    public void drawerOpensClosetWithDistanceAndMarks() {
        long a = shoe("Trail", false, 10);
        shoe("Old", true, 0);
        // Runs of 5 and 2.5 miles on top of 10 starting miles make the 17.5 shown below.
        run(5, a);
        run(2.5, a);
        new PreferenceHelper(Host.app()).setDefaultShoeID((int) a);
        // Stores privacy policy version 2 before the launcher is built, as SummariesTest does
        // before each of its tests.
        new PreferenceHelper(Host.app()).setPrivacyPolicyVersion(2);
        Activity launcher = Robolectric.buildActivity(SimpleRunningLogActivity.class).setup().get();
        ((NavigationView) launcher.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.shoe_tracking, 0);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ShoeClosetActivity.class.getName(), next.getComponent().getClassName());

        ListView list = Robolectric.buildActivity(ShoeClosetActivity.class, next).setup().get()
                .findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // Passing no recycled view makes the adapter build a fresh row; row 0 holds Trail, the
        // first shoe inserted.
        View trail = list.getAdapter().getView(0, null, list);
        assertEquals("Trail", text(trail, R.id.itemTitle));
        assertEquals("17.5 miles on these shoes.", text(trail, R.id.itemMileage));
        // The default shoe shows the default mark and the retired shoe the retired mark, and each
        // row hides the mark that does not apply.
        assertEquals(View.VISIBLE, trail.findViewById(R.id.itemDefault).getVisibility());
        assertEquals(View.GONE, trail.findViewById(R.id.itemRetired).getVisibility());
        View old = list.getAdapter().getView(1, null, list);
        assertEquals("0.0 miles on these shoes.", text(old, R.id.itemMileage));
        assertEquals(View.GONE, old.findViewById(R.id.itemDefault).getVisibility());
        assertEquals(View.VISIBLE, old.findViewById(R.id.itemRetired).getVisibility());
    }

    @Test
    public void fabAddsShoeInKmAndTapEditsIt() {
        // true switches entry and display to kilometres, while the stored value stays in miles.
        new PreferenceHelper(Host.app()).saveDistanceUnits(true);
        ShoeClosetActivity closet = Robolectric.buildActivity(ShoeClosetActivity.class).setup().get();
        closet.findViewById(R.id.fab).performClick();
        Activity add = editor(closet);
        ((EditText) add.findViewById(R.id.shoeTitleEditText)).setText("Road");
        ((EditText) add.findViewById(R.id.oldMilesEditText)).setText("16.09344");
        add.findViewById(R.id.addShoeButton).performClick();
        assertTrue(add.isFinishing());
        assertEquals("Shoe added.", ShadowToast.getTextOfLatestToast());
        Cursor c = shoes();
        assertEquals("Road", c.getString(1));
        // 16.09344 km divided by 1.609344 km per mile is stored as 10.0 miles.
        assertEquals(10.0, c.getDouble(4), 1e-9);

        closet = Robolectric.buildActivity(ShoeClosetActivity.class).setup().get();
        ListView list = closet.findViewById(R.id.listView1);
        // 10 miles shown in kilometres with two decimals gives 16.09.
        assertEquals("16.09 km on these shoes.", text(list.getAdapter().getView(0, null, list), R.id.itemMileage));
        list.performItemClick(null, 0, 0);
        Activity edit = editor(closet);
        assertEquals("Road", text(edit, R.id.shoeTitleEditText));
        // The editor shows the same two-decimal value, so saving it unchanged stores 16.09 /
        // 1.609344 ≈ 9.9979 miles; hence the 0.01 tolerance below.
        assertEquals("16.09", text(edit, R.id.oldMilesEditText));
        ((EditText) edit.findViewById(R.id.shoeTitleEditText)).setText("Road 2");
        edit.findViewById(R.id.addShoeButton).performClick();
        assertEquals("Shoe updated.", ShadowToast.getTextOfLatestToast());
        c = shoes();
        // Editing updates the row in place, so there is still only one shoe.
        assertEquals(1, c.getCount());
        assertEquals("Road 2", c.getString(1));
        assertEquals(10.0, c.getDouble(4), 0.01);
    }

    @Test
    public void longPressSetsDefaultEditsOrDeletes() {
        long a = shoe("A", false, 0);
        long b = shoe("B", false, 0);
        long ranInB = run(3, b);
        PreferenceHelper prefs = new PreferenceHelper(Host.app());
        ShoeClosetActivity closet = Robolectric.buildActivity(ShoeClosetActivity.class).setup().get();

        // In the long-press menu, item 0 sets the default, item 1 edits and item 2 deletes, as the
        // asserts after each pick show.
        pick(closet, 1, 0);
        assertEquals((int) b, prefs.getDefaultShoeID());
        ListView list = closet.findViewById(R.id.listView1);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.itemDefault).getVisibility());

        pick(closet, 0, 1);
        Intent edit = shadowOf(closet).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra("new", true));
        // Editing from the long-press menu sends the same extras as a tap: new is false and
        // shoe_key holds the key.
        assertEquals((int) a, edit.getIntExtra("shoe_key", -1));

        pick(closet, 1, 2);
        yes();
        assertEquals("Deleted this shoe.", ShadowToast.getTextOfLatestToast());
        Cursor c = shoes();
        assertEquals(1, c.getCount());
        assertEquals("A", c.getString(1));
        // B was the default, so deleting it resets the default shoe id to 0.
        assertEquals(0, prefs.getDefaultShoeID());
        RunDBHelper runs = new RunDBHelper(Host.app()).open();
        c = runs.query_key((int) ranInB);
        c.moveToFirst();
        // The run on the deleted shoe still exists, but its shoe column, 8, is now null.
        assertTrue(c.isNull(8));
        runs.close();
        // The open closet has reloaded its list after the delete without being rebuilt.
        assertEquals(1, ((ListView) closet.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void runEditorOffersActiveShoesWithDefaultAndShowsRetiredOfRun() {
        shoe("A", false, 0);
        long b = shoe("B", false, 0);
        long gone = shoe("Gone", true, 0);
        new PreferenceHelper(Host.app()).setDefaultShoeID((int) b);
        Intent intent = new Intent(Host.app(), EditRunActivity.class).putExtra("new", true)
                .putExtra("date", "03/04/2024");
        Spinner spinner = Robolectric.buildActivity(EditRunActivity.class, intent).setup().get()
                .findViewById(R.id.shoeSpinner);
        // There are three entries for two active shoes, with default B at position 2: one entry
        // comes before the shoes, and the retired Gone is left out.
        assertEquals(3, spinner.getCount());
        assertEquals(2, spinner.getSelectedItemPosition());

        long old = run(4, gone);
        intent = new Intent(Host.app(), EditRunActivity.class).putExtra("new", false).putExtra("run_key", (int) old);
        spinner = Robolectric.buildActivity(EditRunActivity.class, intent).setup().get()
                .findViewById(R.id.shoeSpinner);
        assertEquals(4, spinner.getCount());
        // A run already on a retired shoe gets that shoe as a fourth and last entry, labelled with
        // ", Retired", and selected.
        assertEquals(3, spinner.getSelectedItemPosition());
        assertEquals("Gone, Retired", spinner.getSelectedItem());
    }

    @Test
    public void shoeImagesAreShownWithoutKeepingTheirFilesOpen() throws Exception {
        long a = shoe("Trail", false, 0);
        // The image goes to shoe<id>.PNG in the app's files directory; its contents are not
        // checked.
        File image = new File(Host.app().getFilesDir(), "shoe" + a + ".PNG");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        ListView list = Robolectric.buildActivity(ShoeClosetActivity.class).setup().get().findViewById(R.id.listView1);
        list.getAdapter().getView(0, null, list);
        Intent intent = new Intent(Host.app(), EditRunActivity.class).putExtra("new", true)
                .putExtra("date", "03/04/2024");
        Spinner spinner = Robolectric.buildActivity(EditRunActivity.class, intent).setup().get()
                .findViewById(R.id.shoeSpinner);
        // Position 1 is the shoe's own entry, since one entry comes before the shoes.
        spinner.getAdapter().getView(1, null, spinner);
        // Both adapters have built views for the shoe by now, and no descriptor may still refer to
        // its image.
        assertEquals(0, openHandles(image));
    }

    @Test
    public void blankAndDuplicateTitlesRefusedOnInsertAndUpdate() {
        ShoeDBHelper db = new ShoeDBHelper(Host.app()).open();
        assertEquals(-1, db.insert("", "", false, 0));
        long a = db.insert("A", "", false, 0);
        long b = db.insert("B", "", false, 0);
        // A title that is already taken gives -2 even when the second argument differs.
        assertEquals(-2, db.insert("A", "x", false, 0));
        assertEquals(-1, db.update((int) b, "", "", false, 0));
        assertEquals(-2, db.update((int) b, "A", "", false, 0));
        // A may keep its own title; this update also marks it retired, so query_active then finds
        // only B.
        assertEquals(1, db.update((int) a, "A", "new", true, 0));
        Cursor c = db.query_active();
        assertEquals(1, c.getCount());
        db.close();
    }

    /** How many of this process's file descriptors point at the file (Linux's /proc). */
    private static long openHandles(File file) throws IOException {
        // Links under /proc/self/fd point at resolved paths, so the file is compared in canonical
        // form.
        Path target = file.getCanonicalFile().toPath();
        // Only Linux has /proc/self/fd, and elsewhere Files.list throws. The listing's own
        // descriptor points at this directory, not at the file.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (IOException gone) {
                    // A descriptor can close between the listing and the link read; it then counts
                    // as not open.
                    return false;
                }
            }).count();
        }
    }

    private static long shoe(String title, boolean retired, double oldMiles) {
        ShoeDBHelper db = new ShoeDBHelper(Host.app()).open();
        long id = db.insert(title, "", retired, oldMiles);
        db.close();
        return id;
    }

    private static long run(double miles, long shoe) {
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        // Stores a run of type 0 with the given distance and 1800 seconds on the given shoe, with
        // the shoe id cast to the int the helper takes.
        long id = db.insert("03/01/2024", 7, 0, miles, 1800, "", (int) shoe, 0, 0, 3);
        db.close();
        return id;
    }

    private static Cursor shoes() {
        ShoeDBHelper db = new ShoeDBHelper(Host.app()).open();
        // The helper stays open because the returned cursor still reads from its database. Callers
        // get the cursor placed on its first row.
        Cursor c = db.query_all();
        c.moveToFirst();
        return c;
    }

    private static Activity editor(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(EditShoeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditShoeActivity.class, intent).setup().get();
    }

    private static void pick(ShoeClosetActivity closet, int row, int item) {
        ListView list = closet.findViewById(R.id.listView1);
        // Calls the long-click listener directly with a null view and the row as both position and
        // id, then taps the chosen item of the menu dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Runs what the menu item posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
