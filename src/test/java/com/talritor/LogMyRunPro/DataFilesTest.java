/*
 * Robolectric tests of the data screens reached from ManageActivity's list: export and import of a
 * semicolon-separated file, backup and restore of the database files, clearing all runs, and the
 * about list. Tests seed runs through Host, open a screen with open() or directly, pick list rows
 * with click() and confirm dialogs with yes(). They then check toasts, files and the stored runs
 * read back by runs(). Import results are awaited by importFile(), which polls until a new toast
 * appears.
 */
package com.talritor.LogMyRunPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
    /**
     * The app's folder on external storage, where export writes, import reads and backup copies.
     */
    private File folder;

    @Before
    public void host() {
        // Marks external storage as mounted and grants write permission before each test, so file
        // work can reach the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "Log My Run Pro");
    }

    @Test
    public void exportThenImportRoundTripsInYearFirstFormat() throws Exception {
        new PreferenceHelper(Host.app()).saveDateFormat(2);
        Host.addRun(2024, 3, 1, 5, 1800, 150, "easy; hills");
        Host.addRun(2023, 12, 31, 3.5, 1260, 0, "cold");
        List<String> before = runs();
        ImportExportActivity screen = (ImportExportActivity) open(3, ImportExportActivity.class);
        // Row 2 of the import/export list exports and row 1 imports.
        click(screen, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exported the file to "));
        List<String> lines = Files.readAllLines(new File(folder, "export.dat").toPath());
        assertEquals("2023-12-31;7;0;3.5;1260;360;cold", lines.get(1));
        assertEquals("2024-03-01;7;0;5;1800;360;easy; hills", lines.get(2));

        // Renaming the export to import.dat feeds the same bytes back in. The database is emptied
        // first, so matching before shows that every field survives the round trip.
        assertTrue(new File(folder, "export.dat").renameTo(new File(folder, "import.dat")));
        clearRuns();
        assertEquals("Imported 2 runs into the data base.", importFile(screen));
        assertEquals(before, runs());
    }

    @Test
    public void importSkipsCommentsMapsUnknownTypesAndStopsAtBadLine() throws Exception {
        // The # line is skipped. The second run carries type 9 and no notes field, the third has
        // "noon" where a number belongs, and the fourth follows it.
        write("#Date; Time\n2024-03-05;6;2;4.0;1500;375;tempo\n2024-03-06;18;9;2.5;900;360\n"
                + "2024-03-07;noon;1;3;900;300;bad\n2024-03-08;6;1;3;900;300;after\n");
        ImportExportActivity screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        // Import stops at the bad line, so the run after it is never stored, while the two runs
        // before it stay.
        assertEquals("Import failed at line 2.  Please check file format against exported file.", importFile(screen));
        List<String> expected = new ArrayList<>();
        expected.add("2024-03-05;6;2;4.0;1500;tempo");
        // Type 9 comes back as 0 and the missing notes field comes back as empty notes.
        expected.add("2024-03-06;18;0;2.5;900;");
        assertEquals(expected, runs());
    }

    @Test
    public void theProgressDialogRecreatedAfterTurningThePhoneStartsNoSecondImport() throws Exception {
        write("2024-03-05;6;0;4.0;1500;375;tempo\n2024-03-06;18;0;2.5;900;360;easy\n");
        ImportExportActivity screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        assertEquals("Imported 2 runs into the data base.", importFile(screen));
        // After a turn the system creates the screen again and, from its saved state, the dialog.
        Robolectric.buildActivity(ImportExportActivity.class).setup().get().onCreateDialog(0);
        // If the recreated dialog started a thread whose class name ends in $ProgressThread,
        // joining it waits for that work to finish. The count of 2 then shows that nothing was
        // imported a second time.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("$ProgressThread")) {
                t.join();
            }
        }
        assertEquals(2, runs().size());
    }

    @Test
    public void failuresAreToasted() throws Exception {
        Host.addRun(2024, 3, 1, 5, 1800, 0, "");
        // An empty file is written where the folder should be, so the folder cannot exist as a
        // directory and both export and import fail with a toast.
        Files.write(folder.toPath(), new byte[0]);
        ImportExportActivity screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        click(screen, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database export failed."));
        assertTrue(importFile(screen).startsWith("Could not open file."));
    }

    @Test
    public void backupThenRestoreCopiesTheThreeDatabases() throws Exception {
        // A link under the data directory's data folder, named after the package, points to the
        // app's real data directory, so files under that path are the app's own databases.
        // Deleting any old link first lets it be created again.
        Path app = Paths.get(Host.app().getApplicationInfo().dataDir);
        Path link = Environment.getDataDirectory().toPath().resolve("data/com.talritor.LogMyRunPro");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app);
        Host.addRun(2024, 3, 1, 5, 1800, 0, "kept");
        // Adds a shoe and opens the run-type helper once, so each of the three databases has been
        // opened before the backup.
        ShoeDBHelper shoes = new ShoeDBHelper(Host.app()).open();
        shoes.insert("Trail", "", false, 0);
        shoes.close();
        new RunTypeDBHelper(Host.app()).open().close();

        Activity screen = open(4, BackupRestoreActivity.class);
        click(screen, 1);
        assertEquals("Database backup to Log My Run Pro folder", ShadowToast.getTextOfLatestToast());
        // Each backup copy must match its database file in size.
        for (String db : new String[] {"run_log", "run_log_shoe", "run_log_type"}) {
            assertEquals(Files.size(app.resolve("databases/" + db)), new File(folder, db).length());
        }
        List<String> before = runs();
        clearRuns();
        shoes = new ShoeDBHelper(Host.app()).open();
        shoes.deleteAll();
        shoes.close();

        // Row 2 restores. Both runs and shoes were wiped, so finding the run and the shoe named
        // Trail again shows the files were copied back.
        click(screen, 2);
        assertEquals("Database restored successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(before, runs());
        shoes = new ShoeDBHelper(Host.app()).open();
        Cursor c = shoes.query_all();
        assertTrue(c.moveToFirst());
        assertEquals("Trail", c.getString(1));
        shoes.close();
    }

    @Test
    public void clearDataDeletesEveryRunWhenConfirmed() {
        Host.addRun(2024, 3, 1, 5, 1800, 0, "");
        Host.addRun(2024, 3, 2, 3, 1200, 0, "");
        Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        ((ListView) manage.findViewById(R.id.listView1)).performItemClick(null, 5, 5);
        // Until the dialog is confirmed, nothing is deleted.
        assertEquals(2, runs().size());
        yes();
        assertEquals(0, runs().size());
        assertEquals("All data from the database has been deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionCountDistanceDatesAndPolicyLink() {
        // Runs are added out of date order. The list must still show the version, the run count,
        // the total 5.25 + 3 = 8.25 miles, then the earliest and latest dates month first.
        Host.addRun(2024, 3, 2, 5.25, 1800, 0, "");
        Host.addRun(2024, 1, 5, 3, 1200, 0, "");
        Activity about = open(7, AboutActivity.class);
        ListView list = about.findViewById(R.id.listView1);
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            TextView value = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2);
            shown[i] = value.getText().toString();
        }
        assertEquals("1.0|2|8.25 miles|01/05/2024|03/02/2024", String.join("|", shown));
        // The privacy-policy button must start a view intent with an https address.
        about.findViewById(R.id.privacyPolicyButton).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());
    }

    /**
     * Clicks a row of ManageActivity's list and checks that it started the expected screen. It
     * then builds that screen from the started intent, so anything the intent carries reaches the
     * screen.
     */
    private static Activity open(int row, Class<? extends Activity> expected) {
        Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        ((ListView) manage.findViewById(R.id.listView1)).performItemClick(null, row, row);
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void click(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.listView1)).performItemClick(null, position, position);
    }

    /**
     * Counts toasts, clicks import and confirms. It then sleeps 10 ms and idles the main looper up
     * to 1000 times, about ten seconds, until a new toast shows; if none appears, the older latest
     * toast is returned.
     */
    private static String importFile(ImportExportActivity screen) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        click(screen, 1);
        yes();
        for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void write(String text) throws Exception {
        // Creates the folder if needed, then replaces any import.dat with the text.
        folder.mkdirs();
        Files.write(new File(folder, "import.dat").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void clearRuns() {
        // Deletes every stored run through a fresh helper and closes it.
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        db.deleteAll();
        db.close();
    }

    /** Every run, oldest first, as date;time;type;distance;duration;notes. */
    private static List<String> runs() {
        // Reads at most 1000 rows and walks the cursor from last to first, so the list reverses
        // the query's order. Column 6 is left out of each entry.
        RunDBHelper db = new RunDBHelper(Host.app()).open();
        Cursor c = db.query_where(null, 1000);
        List<String> runs = new ArrayList<>();
        for (c.moveToLast(); !c.isBeforeFirst(); c.moveToPrevious()) {
            runs.add(c.getString(1) + ";" + c.getInt(2) + ";" + c.getInt(3) + ";" + c.getDouble(4) + ";"
                    + c.getInt(5) + ";" + c.getString(7));
        }
        db.close();
        return runs;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button's click posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
