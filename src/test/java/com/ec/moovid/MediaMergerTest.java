/*
 * Tests MediaMerger.mergeAudioVideo on real files. setUp copies a clip into the working folder
 * under a recorder-style VID_ name and copies an MP3 into Music. The first test builds video and
 * audio MediaRegistry pieces and checks the merged movie's two tracks and their lengths, and
 * checks that the merged file is the only file left. The second test checks that a song Uri with
 * no file path, or a file that is not an MP3, gives null and leaves the clip in place.
 */
package com.ec.moovid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.ec.moovid.time.MediaRegistry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaMergerTest {

	private final String workingDir = MediaPathManager.getWorkingDir();
	private MediaMerger merger;
	private File clip;
	private File song;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The merger is given the working folder as the path string, with its trailing separator,
		// that getWorkingDir returns.
		merger = new MediaMerger(context.getContentResolver(), context, workingDir);
		clip = TestMedia.copy("clip.mp4", new File(workingDir), "VID_test.mp4");
		song = TestMedia.copy("song-a.mp3", TestMedia.music(), "song-a.mp3");
	}

	/**
	 * Track durations are in timescale units; for example, 90000 units at a timescale of 22500
	 * give 4.0 s.
	 */
	private static double seconds(Track track) {
		return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
	}

	@Test
	public void laysThePlayedPiecesOfTheSongUnderTheClip() throws Exception {
		// 4 s filmed from 1 s on; the song played 0-3 s, then was moved to 6 s and played 2 s more
		MediaRegistry video = new MediaRegistry();
		video.addStartEvent(1000L, 1000L);
		video.addStopEvent(5000L, 5000L);
		MediaRegistry audio = new MediaRegistry();
		audio.addStartEvent(0L, 0L);
		audio.addStopEvent(3000L, 3000L);
		audio.addStartEvent(3000L, 6000L);
		audio.addStopEvent(5000L, 8000L);
		// The clip's video length is read before merging because the merge removes the clip file,
		// as asserted below.
		double clipSeconds = seconds(MovieCreator.build(clip.getPath()).getTracks().get(0));

		Uri merged = merger.mergeAudioVideo(Uri.fromFile(clip), video.getPieces(), Uri.fromFile(song), audio.getPieces());

		Movie movie = MovieCreator.build(merged.getPath());
		assertEquals(2, movie.getTracks().size());
		assertEquals("vide", movie.getTracks().get(0).getHandler());
		assertEquals(clipSeconds, seconds(movie.getTracks().get(0)), 0.01);
		assertEquals("soun", movie.getTracks().get(1).getHandler());
		// The 4 s is the overlap of the filmed span 1000–5000 ms with the audio pieces by time.
		// That overlap is 1000–3000 (song 1–3 s) plus 3000–5000 (song 6–8 s), 2 s each, within 0.1
		// s.
		assertEquals(4.0, seconds(movie.getTracks().get(1)), 0.1);
		assertFalse(clip.exists());
		// Afterwards the working folder must hold exactly the merged file, so the raw clip is gone
		// and no intermediate file remains.
		assertArrayEquals(new String[] { new File(merged.getPath()).getName() }, new File(workingDir).list());
	}

	@Test
	public void givesNullForASongThatIsNoFileOrNoMp3() throws Exception {
		MediaRegistry registry = new MediaRegistry();
		registry.addStartEvent(0L, 0L);
		registry.addStopEvent(2000L, 2000L);
		// This content Uri resolves to no file path, because no provider is registered in this
		// test.
		Uri unknownSong = Uri.parse("content://media/external/audio/media/7");

		assertNull(merger.mergeAudioVideo(Uri.fromFile(clip), registry.getPieces(), unknownSong, registry.getPieces()));
		// Passing the clip itself as the song gives a file Uri that resolves to a path but is not
		// an MP3.
		assertNull(merger.mergeAudioVideo(Uri.fromFile(clip), registry.getPieces(), Uri.fromFile(clip), registry.getPieces()));
		// Both failed merges must leave the clip untouched and write no output into the working
		// folder.
		assertArrayEquals(new String[] { clip.getName() }, new File(workingDir).list());
	}
}
