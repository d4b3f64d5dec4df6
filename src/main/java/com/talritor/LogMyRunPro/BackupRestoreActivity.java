/*
 * Shows a two-row menu below a header and copies three database files between the app's private
 * databases folder and a "Log My Run Pro" folder on external storage: backup copies outward,
 * restore copies back in. onCreate sets up the toolbar and asks for write permission early.
 * onResume builds the list once, and its click listener sends the two rows to backupDBs or
 * restoreDBs. Each copy method rechecks permission and storage state, copies each file with one
 * whole-file FileChannel transfer, and shows a success toast only when all three copies happen.
 */
package com.talritor.LogMyRunPro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BackupRestoreActivity extends AppCompatActivity {

	private static final String TAG = "BackupRestoreActivity";
	ListView taskListView;
	ProgressDialog progDialog;
	/**
	 * Stays true until the list is first built; UpdateDisplay then clears it, so later resumes
	 * leave the list, header and listener as they are.
	 */
	boolean firstPassUpdate = true;
	private String[] mMenuText;
	private String[] mMenuSummary;
	private int[] mMenuIcons;

	MainListAdapter listAdapter;
	private static final int CREATE_REQUEST_CODE = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout
		setContentView(R.layout.backup_restore_activity_layout);

		taskListView = findViewById(R.id.listView1);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Called here only to raise the system prompt early; the result is ignored because each
		// copy checks again.
		isStoragePermissionGranted();

		firstPassUpdate = true;
	}

	public void onResume() {
		super.onResume();

		UpdateDisplay();
	}

	private void UpdateDisplay()
	{
		// Without this guard, each resume would add another header view and set a new adapter.
		if (firstPassUpdate)
		{
			mMenuText = new String[] { "Backup Database", "Restore Database" };
			mMenuSummary = new String[] { "Backup databases for transferring data to a new phone", "Restore databases to this phone" };
			mMenuIcons = new int[]{ R.drawable.ic_menu_save, R.drawable.ic_menu_upload };

			listAdapter = new MainListAdapter(this, mMenuText, mMenuSummary, mMenuIcons);

			ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.backup_header, taskListView, false);
			// Passing false for isSelectable stops the header from being clicked, but it still
			// takes list position 0, which is why the click handler subtracts one.
			taskListView.addHeaderView(viewGroup, null, false);

			taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					final String directory = android.os.Environment.getExternalStorageDirectory() + "/Log My Run Pro/";

					PreferenceHelper prefHelper = new PreferenceHelper(BackupRestoreActivity.this);

					// position 0 is the header view
					switch (position - 1)
					{
						case 0:
							backupDBs();
							break;
						case 1:
							restoreDBs();
							break;
						default :
							Toast toast = Toast.makeText(getApplicationContext(), "Debug, invalid menu selection", Toast.LENGTH_LONG);
							toast.show();
							break;
					}
				}
			});

			taskListView.setAdapter(listAdapter);

			firstPassUpdate = false;
		}
	}

	private void  backupDBs ()
	{
		FileChannel source = null;
		FileChannel destination = null;
		try {
			// When permission is missing, this call opens the request dialog and returns false at
			// once, so the tap reports no permission and must be repeated after the user grants
			// it.
			boolean permission = isStoragePermissionGranted();
			// Writing needs MEDIA_MOUNTED; a read-only mount counts as unavailable.
			boolean available = isExternalStorageWritable();
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			// File(parent, child) collapses the doubled slashes. With a data folder of "/data"
			// this resolves to /data/data/com.talritor.LogMyRunPro/databases/run_log.
			String currentDBPath = "//data//com.talritor.LogMyRunPro//databases//run_log";
			String currentDBPathShoes = "//data//com.talritor.LogMyRunPro//databases//run_log_shoe";
			String currentDBPathType = "//data//com.talritor.LogMyRunPro//databases//run_log_type";
			// Resolved against the external storage root, these name the three files inside its
			// "Log My Run Pro" folder, the same files the restore reads back.
			String backupDBPath = "//Log My Run Pro//run_log";
			String backupDBPathShoes = "//Log My Run Pro//run_log_shoe";
			String backupDBPathType = "//Log My Run Pro//run_log_type";
			File currentDB = new File(data, currentDBPath);
			File currentDBShoes = new File(data, currentDBPathShoes);
			File currentDBType = new File(data, currentDBPathType);
			File backupDB = new File(sd, backupDBPath);
			File backupDBShoes = new File(sd, backupDBPathShoes);
			File backupDBType = new File(sd, backupDBPathType);

			int successCount = 0;

			if (permission && available) {
				// Creates the backup folder if it is absent; mkdirs returns false when the folder
				// already exists, and its result is not checked.
				File dirIO = new File(backupDB.getParent());
				dirIO.mkdirs();

				// A database file that does not exist yet is skipped and not counted, so the other
				// files are still copied but the success toast stays hidden.
				if (currentDB.exists()) {
					source = new FileInputStream(currentDB).getChannel();
					destination = new FileOutputStream(backupDB).getChannel();
					// One transferFrom call for the full source size; the returned byte count is
					// not checked.
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
					successCount++;
				}

				if (currentDBShoes.exists()) {
					source = new FileInputStream(currentDBShoes).getChannel();
					destination = new FileOutputStream(backupDBShoes).getChannel();
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
					successCount++;
				}

				if (currentDBType.exists()) {
					source = new FileInputStream(currentDBType).getChannel();
					destination = new FileOutputStream(backupDBType).getChannel();
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
					successCount++;
				}

				if (successCount == 3)
				{
					Toast.makeText(getApplicationContext(), "Database backup to Log My Run Pro folder", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Write permission was not granted", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any I/O or security exception from the steps above lands here, and its text is shown
			// and logged; files copied before the failure stay copied.
			Toast toast = Toast.makeText(getApplicationContext(), "Database backup failed.  Please e-mail support@mail.example. " + e.toString(), Toast.LENGTH_LONG);
			toast.show();
			Log.e(TAG, e.toString());
			// The channels of the copy that failed are still open; earlier ones are closed again harmlessly.
			try { if (source != null) source.close(); if (destination != null) destination.close(); } catch (Exception closeError) { }
		}
	}

	private void restoreDBs() {
		FileChannel source = null;
		FileChannel destination = null;
		try {
			boolean permission = isStoragePermissionGranted();
			// Restore only reads from external storage, so a read-only mount is enough here.
			boolean available = isExternalStorageReadable();
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			String currentDBPath = "//data//com.talritor.LogMyRunPro//databases//run_log";
			String currentDBPathShoes = "//data//com.talritor.LogMyRunPro//databases//run_log_shoe";
			String currentDBPathType = "//data//com.talritor.LogMyRunPro//databases//run_log_type";
			String backupDBPath = "//Log My Run Pro//run_log";
			String backupDBPathShoes = "//Log My Run Pro//run_log_shoe";
			String backupDBPathType = "//Log My Run Pro//run_log_type";
			File currentDB = new File(data, currentDBPath);
			File currentDBShoes = new File(data, currentDBPathShoes);
			File currentDBType = new File(data, currentDBPathType);
			File backupDB = new File(sd, backupDBPath);
			File backupDBShoes = new File(sd, backupDBPathShoes);
			File backupDBType = new File(sd, backupDBPathType);

			int successCount = 0;

			// There is no else branch, so missing permission or unavailable storage ends the
			// restore with no message.
			if (permission && available) {
				// The test is on the app-side database file; the backup file is opened directly,
				// so a missing backup throws FileNotFoundException and goes to the catch block.
				if (currentDB.exists()) {
					source = new FileInputStream(backupDB).getChannel();
					// Opening this stream truncates the live database file, which is then
					// overwritten with the backup's bytes.
					destination = new FileOutputStream(currentDB).getChannel();
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
					successCount++;
				}

				if (currentDBShoes.exists()) {
					source = new FileInputStream(backupDBShoes).getChannel();
					destination = new FileOutputStream(currentDBShoes).getChannel();
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
					successCount++;
				}

				if (currentDBType.exists()) {
					source = new FileInputStream(backupDBType).getChannel();
					destination = new FileOutputStream(currentDBType).getChannel();
					destination.transferFrom(source, 0, source.size());
					source.close();
					destination.close();
					successCount++;
				}

				if (successCount == 3)
				{
					Toast.makeText(getApplicationContext(), "Database restored successfully", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Toast toast = Toast.makeText(BackupRestoreActivity.this, "Database import failed. " + e.toString(), Toast.LENGTH_SHORT);
			toast.show();
			// The channels of the copy that failed are still open; earlier ones are closed again harmlessly.
			try { if (source != null) source.close(); if (destination != null) destination.close(); } catch (Exception closeError) { }
		}
	}

	public boolean isStoragePermissionGranted()
	{
		// Runtime permissions start at API 23 (M); below that, the install-time grant is taken as
		// given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG,"Permission is granted");
				return true;
			} else {

				Log.v(TAG,"Permission is revoked");
				// Request code 1 marks this request in any permission result callback; the method
				// returns false without waiting for the answer.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			Log.v(TAG,"Permission is granted");
			return true;
		}
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * True for both a normal and a read-only mount; any other state, such as removed or unmounted,
	 * returns false.
	 */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
}
