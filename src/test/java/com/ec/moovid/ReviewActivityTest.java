/*
 * Tests ReviewActivity opened with the "WorkingDir" extra, with MediaStoreProvider registered
 * under "media". The first test puts one clip in a subfolder of the working folder, one directly
 * in it and one in the Movies folder outside it. It checks that only the two inside are listed, by
 * title without extension, and that tapping a row starts a video/mp4 view intent whose Uri
 * resolves back to that file. The second test checks that an empty folder lists nothing.
 */
package com.ec.moovid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.moovid.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

	private final String workingDir = MediaPathManager.getWorkingDir();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	private ReviewActivity open() {
		Intent intent = new Intent().putExtra("WorkingDir", workingDir);
		return Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
	}

	@Test
	public void listsTheMergedVideosByTitleAndPlaysTheOneTapped() throws Exception {
		// The tapped file lies in a subfolder, so the list must include files below the working
		// folder and not only those directly in it.
		File tapped = TestMedia.copy("clip.mp4", new File(workingDir, "older"), "moovideo-b.mp4");
		TestMedia.copy("clip.mp4", new File(workingDir), "moovideo-a.mp4");
		// other.mp4 sits in Movies, outside the working folder, and must not be listed.
		TestMedia.copy("clip.mp4", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "other.mp4");
		ReviewActivity activity = open();

		ListView movies = (ListView) activity.findViewById(R.id.movie_list);
		assertEquals(2, movies.getCount());
		assertEquals("moovideo-a", ((TextView) movies.getChildAt(0).findViewById(R.id.movie_title)).getText().toString());
		assertEquals("moovideo-b", ((TextView) movies.getChildAt(1).findViewById(R.id.movie_title)).getText().toString());

		movies.getChildAt(1).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The intent's data may be a file or a content Uri; either passes as long as getPath maps
		// it back to the subfolder file.
		assertEquals(tapped.getPath(), MediaPathManager.getPath(activity, play.getData()));
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void anEmptyWorkingFolderListsNothing() {
		// Nothing is copied first, so the list's adapter must report zero rows.
		assertEquals(0, ((ListView) open().findViewById(R.id.movie_list)).getCount());
	}
}
