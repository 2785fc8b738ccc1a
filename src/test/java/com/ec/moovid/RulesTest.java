/*
 * Checks plain rules under Robolectric: which size CameraHelper picks, how MediaRegistry pairs
 * start and stop events into pieces, how TimeConverter formats times, and which Uri schemes
 * MediaPathManager.getPath resolves.
 */
package com.ec.moovid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.hardware.Camera;
import android.net.Uri;

import com.ec.moovid.time.MediaRegistry;
import com.ec.moovid.time.MediaTimePiece;
import com.ec.moovid.time.TimeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void theVideoSizeKeepsThePreviewRatioElseTakesTheClosestHeight() {
		// The camera is opened only to serve as the outer instance that the inner Camera.Size
		// constructor needs.
		Camera camera = Camera.open(0);
		Camera.Size fourThirds = camera.new Size(1280, 960);
		Camera.Size wide = camera.new Size(1920, 1080);
		List<Camera.Size> previewSizes = Arrays.asList(fourThirds, camera.new Size(1280, 720), wide);
		Camera.Size video = camera.new Size(640, 360);

		// The target ratio 1700/960 is about 1.771. Both 1920x1080 and 1280x720 (1.778) are within
		// 0.1, but 1080 is 120 from 960 while 720 is 240 away, so the wide size wins.
		assertSame(wide, CameraHelper.getOptimalVideoSize(null, previewSizes, 1700, 960));
		// The target ratio of 0.1 matches no size, so the closest height wins: 960 is 40 from
		// 1000.
		assertSame(fourThirds, CameraHelper.getOptimalVideoSize(null, previewSizes, 100, 1000));
		// A non-null video list replaces the preview sizes entirely, so its only size is returned.
		assertSame(video, CameraHelper.getOptimalVideoSize(Collections.singletonList(video), previewSizes, 1700, 960));
	}

	@Test
	public void aPieceRunsFromTheLastStartToTheFirstStopAfterIt() {
		MediaRegistry registry = new MediaRegistry();
		// The leading stop has no start and makes no piece, and the start at 100 is replaced by
		// the start at 200. The stop at 400 has no open start, so only 200–300 remains.
		registry.addStopEvent(0L, 0L);
		registry.addStartEvent(100L, 0L);
		registry.addStartEvent(200L, 50L);
		registry.addStopEvent(300L, 150L);
		registry.addStopEvent(400L, 250L);

		assertEquals(1, registry.getPieces().size());
		MediaTimePiece piece = registry.getPieces().get(0);
		assertEquals(200L, (long) piece.getStart().getTime());
		assertEquals(300L, (long) piece.getEnd().getTime());
	}

	@Test
	public void timesShowHoursOnlyFromOneHour() {
		// 65000 ms is 1 min 5 s, giving "01:05"; 3725000 ms is 1 h 2 min 5 s, so the hours appear.
		assertEquals("01:05", TimeConverter.msecsToTimer(65000));
		assertEquals("01:02:05", TimeConverter.msecsToTimer(3725000));
	}

	@Test
	public void onlyFileAndMediaStoreUrisHaveAPath() {
		assertEquals("/sdcard/Music/a.mp3", MediaPathManager.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/Music/a.mp3")));
		// http is neither the file nor the content scheme, so null comes back without any query.
		assertNull(MediaPathManager.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://example.com/a.mp3")));
	}
}
