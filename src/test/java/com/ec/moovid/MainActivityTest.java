/*
 * A single Robolectric test drives MainActivity against MediaStoreProvider, registered under the
 * "media" authority. It copies two MP3s into the Music folder and checks that the list shows them
 * in title order. It then checks that a tap starts MoovidActivity with that song's MediaStore _id,
 * and that the review control starts ReviewActivity with the working folder.
 */
package com.ec.moovid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.moovid.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsTheSongsAndStartsTheRecordingAndReviewScreens() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// song-b is copied before song-a, so the on-screen order must come from the query's TITLE
		// sort and not from the order the files were copied.
		TestMedia.copy("song-b.mp3", TestMedia.music(), "song-b.mp3");
		TestMedia.copy("song-a.mp3", TestMedia.music(), "song-a.mp3");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		ListView songs = (ListView) activity.findViewById(R.id.song_list);
		assertEquals(2, songs.getCount());
		assertEquals("song-a", ((TextView) songs.getChildAt(0)).getText().toString());
		assertEquals("song-b", ((TextView) songs.getChildAt(1)).getText().toString());

		// This taps the second row, song-b. Its expected id is looked up through the same provider
		// with a title selection rather than assumed.
		shadowOf(songs).performItemClick(1);
		Intent record = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoovidActivity.class.getName(), record.getComponent().getClassName());
		Cursor songB = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id" }, "title = ?", new String[] { "song-b" }, null);
		songB.moveToFirst();
		assertEquals(songB.getLong(0), record.getLongExtra("SongId", 0));
		songB.close();

		activity.findViewById(R.id.review).performClick();
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(MediaPathManager.getWorkingDir(), review.getStringExtra("WorkingDir"));
	}
}
