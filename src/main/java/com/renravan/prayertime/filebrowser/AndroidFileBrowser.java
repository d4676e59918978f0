/*
 * Lets the user browse the file system, starting from the external storage directory, and pick a
 * sound file to use as the adhan. browseTo and fill keep currentDirectory and directoryEntries in
 * step, and onListItemClick reads the entry for the tapped row back out of that list. Choosing "."
 * refreshes the listing and ".." goes up a level. Choosing a file opens a confirmation dialog, and
 * on OK a file with a supported extension is returned to the caller as the "adhanPath" extra with
 * RESULT_OK.
 */
package com.renravan.prayertime.filebrowser;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renravan.prayertime.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidFileBrowser extends ListActivity {

	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	/**
	 * Fixed to ABSOLUTE, so every listed entry is a full path.
	 */
	private final DISPLAYMODE displayMode = DISPLAYMODE.ABSOLUTE;
	/**
	 * Backs the list adapter; an entry's index matches its row.
	 */
	private List<String> directoryEntries = new ArrayList<String>();
	private File currentDirectory = new File("/");

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		browseToRoot();
		setTitle("PrayerTime - Select an Adhan");
	}

	/**
	 * This function browses to the
	 * external storage directory.
	 */
	private void browseToRoot() {
		browseTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
	}

	/**
	 * This function browses up one level
	 * according to the field: currentDirectory
	 */
	private void upOneLevel() {
		// At the file-system root getParent is null, so nothing happens.
		if (this.currentDirectory.getParent() != null)
			this.browseTo(this.currentDirectory.getParentFile());
	}

	private void browseTo(final File aDirectory) {
		// Anything that is not a directory, including a path that does not exist, goes to the
		// confirmation dialog.
		if (aDirectory.isDirectory()) {
			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		} else {

			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {

				@Override
                public void onClick(DialogInterface arg0, int arg1) {

                    try {
                        String adhanPath = aDirectory.getAbsolutePath();
                        // A path with no dot is kept whole, so it is not supported.
                        String fileFormat = adhanPath.substring(Math.max(0, adhanPath
                                .lastIndexOf(".")));

                        // The comparison ignores case, so "/sdcard/a.MP3" yields ".MP3" and is
                        // accepted.
                        if (!fileFormat.equalsIgnoreCase(".mp3")
                                && !fileFormat.equalsIgnoreCase(".mp4")
                                && !fileFormat.equalsIgnoreCase(".3gp")
                                && !fileFormat.equalsIgnoreCase(".wav")
                                && !fileFormat.equalsIgnoreCase(".mid")
                                && !fileFormat.equalsIgnoreCase(".flac")
                                && !fileFormat.equalsIgnoreCase(".ogg")) {
                            Toast t = Toast.makeText(getApplicationContext(),
                                    "File not supported", Toast.LENGTH_SHORT);
                            t.show();
                        } else {
                            Intent intent = new Intent();
                            // The caller reads the chosen path back under this key.
                            intent.putExtra("adhanPath", aDirectory.getAbsolutePath());
                            setResult(RESULT_OK, intent);

                            arg0.dismiss();
                            finish();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
			};

			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			};

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Select Adhan");
			ad.setMessage("Do you want select "+ aDirectory.getName() + " as adhan?");

			ad.setPositiveButton("OK", okButtonListener);
			ad.setNegativeButton("Cancel", cancelButtonListener);
			ad.show();

		}
	}

	private void fill(File[] files) {
		// Cleared first so that entries from the previous directory do not remain.
		this.directoryEntries.clear();

		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// The navigation rows come first; ".." is left out at the root.
		this.directoryEntries.add(".");

		if (this.currentDirectory.getParent() != null)
			this.directoryEntries.add("..");

		switch (this.displayMode) {
		case ABSOLUTE:

			// files is null when the directory cannot be listed
			try {
				for (File file : files) {
					this.directoryEntries.add(file.getPath());
				}
			} catch (Exception e) {
			}

			break;

		case RELATIVE: // On relative Mode, we strip the current-path from
						// the beginning
			int currentPathStringLenght = this.currentDirectory
					.getAbsolutePath().length();
			// Only the current path's length is cut off, so the leading separator stays, as in
			// "/a.mp3"; onListItemClick puts the path back together by prefixing the current path.
			for (File file : files) {
				this.directoryEntries.add(file.getAbsolutePath().substring(
						currentPathStringLenght));
			}
			break;
		}

		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,
				R.layout.file_row, this.directoryEntries);

		this.setListAdapter(directoryList);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// With an ArrayAdapter the row id equals the position, so it indexes directoryEntries
		// directly.
		int selectionRowID = (int) id;
		String selectedFileString = this.directoryEntries.get(selectionRowID);
		if (selectedFileString.equals(".")) {
			// Refresh
			this.browseTo(this.currentDirectory);
		} else if (selectedFileString.equals("..")) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.displayMode) {
			case RELATIVE:
				clickedFile = new File(this.currentDirectory.getAbsolutePath()
						+ this.directoryEntries.get(selectionRowID));
				break;
			case ABSOLUTE:
				clickedFile = new File(this.directoryEntries.get(selectionRowID));
				break;
			}
			if (clickedFile != null)
				this.browseTo(clickedFile);
		}
	}

}
