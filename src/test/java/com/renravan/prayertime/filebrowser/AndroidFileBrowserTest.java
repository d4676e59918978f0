/*
 * Makes a folder holding an mp3 file, plus a text file, in external storage, then opens the
 * browser and taps entries by their adapter text, confirming through the latest dialog. A chosen
 * sound file comes back as the "adhanPath" extra with RESULT_OK. The text file only shows a toast.
 */
package com.renravan.prayertime.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The file browser lists external storage and returns a chosen sound file. */
@RunWith(RobolectricTestRunner.class)
public class AndroidFileBrowserTest {

	private File storage;
	private AndroidFileBrowser browser;

	@Before
	public void storageWithFiles() throws Exception {
		storage = Environment.getExternalStorageDirectory();
		// Each assert fails the setup if the folder or a file cannot be made.
		assertTrue(new File(storage, "adhans").mkdirs());
		assertTrue(new File(storage, "adhans/a.mp3").createNewFile());
		assertTrue(new File(storage, "b.txt").createNewFile());
		browser = Robolectric.buildActivity(AndroidFileBrowser.class).setup().get();
	}

	private List<String> entries() {
		ListAdapter adapter = browser.getListView().getAdapter();
		List<String> entries = new ArrayList<>();
		// Entries are strings, starting with "." and "..".
		for (int i = 0; i < adapter.getCount(); i++)
			entries.add((String) adapter.getItem(i));
		return entries;
	}

	private void tap(String entry) {
		ListView list = browser.getListView();
		// Finds the position from the entry's text, which for folders and files is the full path.
		int position = entries().indexOf(entry);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void useIt(String file) {
		tap(file);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The question names only the file, not its folder.
		assertEquals("Do you want select " + new File(file).getName() + " as adhan?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itBrowsesIntoAFolderAndReturnsTheChosenSoundFile() {
		assertEquals(".", entries().get(0));
		assertEquals("..", entries().get(1));
		// Tapping a folder's entry lists that folder.
		tap(new File(storage, "adhans").getPath());
		String adhan = new File(storage, "adhans/a.mp3").getPath();
		assertTrue(entries().contains(adhan));

		useIt(adhan);
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals(adhan, shadowOf(browser).getResultIntent().getStringExtra("adhanPath"));
		// Choosing a sound file also finishes the browser.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void anotherFileIsNotSupportedAndDotDotGoesUp() {
		// The text file is refused with a toast, and the browser stays open.
		useIt(new File(storage, "b.txt").getPath());
		assertEquals("File not supported", ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());

		// ".." lists the parent folder, which contains the storage folder itself.
		tap("..");
		assertTrue(entries().contains(storage.getPath()));
	}
}
