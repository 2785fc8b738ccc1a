/*
 * Robolectric tests of MoovidActivity, the recording screen. setUp registers a back camera as id 0
 * and a front camera as id 1, gives camera 0 focus modes, and adds a 640x480 MPEG-4 high-quality
 * profile for camera 0. It also makes every MediaPlayer source report a 10 s duration and
 * registers MediaStoreProvider. open copies the song into Music, starts the activity with SongId
 * 1, hands it the preview's surface texture and advances the main looper 2 s. The tests then read
 * the recorder, the player and the audio MediaRegistry from private fields by reflection.
 */
package com.ec.moovid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ec.moovid.host.MediaStoreProvider;
import com.ec.moovid.time.MediaRegistry;
import com.ec.moovid.time.MediaTimePiece;
import com.ec.moovid.time.TimeConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoovidActivityTest {

	private ActivityController<MoovidActivity> controller;
	private MoovidActivity activity;

	@Before
	public void setUp() {
		// CameraHelper opens the first camera id with the wanted facing, so with this order the
		// back camera resolves to id 0 and the front camera to id 1, the ids the switching test
		// expects.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = (id == 0) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
		}
		Camera camera = Camera.open(0);
		camera.getParameters().set("focus-mode-values", "auto,continuous-video");
		camera.release();
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
				CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
		// MediaInfo(10000, 0) gives every source a 10000 ms duration and no preparation delay, so
		// a seek to 6000 ms stays inside the song.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Opens the screen with the song as MainActivity does, and lets the song play 2 s. */
	private void open(String song, boolean camera) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		// The copy is always stored under an .mp3 name; with clip.mp4 as the source, the activity
		// gets an MP4 posing as the song, which makes the merge fail.
		TestMedia.copy(song, TestMedia.music(), song.replace(".mp4", ".mp3"));
		Intent intent = new Intent().putExtra("SongId", 1L);
		controller = Robolectric.buildActivity(MoovidActivity.class, intent).setup();
		activity = controller.get();
		if (camera) {
			TextureView preview = (TextureView) activity.findViewById(R.id.camera_preview);
			// The TextureView callback is called directly so the preview and recorder setup and
			// the song's playback run before the checks. When the camera feature is off, this step
			// and the 2 s of play are skipped.
			activity.onSurfaceTextureAvailable(preview.getSurfaceTexture(), preview.getWidth(), preview.getHeight());
			play(2);
		}
	}

	private void play(int seconds) {
		// idleFor advances the main looper's clock by that many seconds and runs the tasks due in
		// that time, so the shadow player's position and the posted bar updates move on together.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private int icon(int id) {
		// getCreatedFromResId gives the resource id of the button's current drawable, for
		// comparison with the R.drawable constants.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The result type is inferred at the call site, so asking for a field of the wrong type fails
	 * there with a ClassCastException.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	private List<MediaTimePiece> audioPieces() {
		return this.<MediaRegistry>field("audioRegistry").getPieces();
	}

	@Test
	public void opensThePreviewAndPlaysTheSong() throws Exception {
		open("song-a.mp3", true);

		MediaRecorder recorder = field("mMediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(recorder).getState());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(shadowOf(recorder).getCamera()).isPreviewing());
		MediaPlayer player = field("player");
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.pause, icon(R.id.play_pause));
		int progress = ((SeekBar) activity.findViewById(R.id.bar)).getProgress();
		// The bar's progress is in milliseconds and must be within 100 ms of the player's
		// position; the time label shows the same progress formatted by TimeConverter.
		assertEquals(player.getCurrentPosition(), progress, 100);
		assertEquals(TimeConverter.msecsToTimer(progress), ((TextView) activity.findViewById(R.id.songTime)).getText());

		// After a playback error the released player is used no more: not by the bar, a drag,
		// the play button or a pause.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf(player).setState(ShadowMediaPlayer.State.END); // the shadow sets ERROR after the release
		// Nothing is asserted here. The steps below need only not fail on the released player,
		// whose invalid-state calls EMULATE turns into errors like a real player's.
		play(1);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			activity.findViewById(R.id.bar).onTouchEvent(MotionEvent.obtain(now, now, action, 10, 5, 0));
		click(R.id.play_pause);
		// controller.pause drives onPause, the last place that could still reach the player.
		controller.pause();
	}

	@Test
	public void playPausePausesAndResumesTheSongButNotWhileRecording() throws Exception {
		open("song-a.mp3", true);
		MediaPlayer player = field("player");
		long progress = ((SeekBar) activity.findViewById(R.id.bar)).getProgress();

		click(R.id.play_pause);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, icon(R.id.play_pause));
		// Pausing closes one audio piece, and its end pointer equals the bar progress read before
		// the click, so the song position is recorded at the pause.
		assertEquals(1, audioPieces().size());
		assertEquals(progress, (long) audioPieces().get(0).getEnd().getPointer());

		click(R.id.play_pause);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.pause, icon(R.id.play_pause));
		// Once recording starts, play_pause leaves the song playing and adds no piece.
		click(R.id.button_capture);
		click(R.id.play_pause);
		assertTrue(player.isPlaying());
		assertEquals(1, audioPieces().size());
	}

	@Test
	public void draggingTheSeekBarMovesTheSong() throws Exception {
		open("song-a.mp3", true);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.bar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		long progress = bar.getProgress();

		listener.onStartTrackingTouch(bar);
		bar.setProgress(6000);
		listener.onStopTrackingTouch(bar);
		// play(0) runs the seek posted by onStopTrackingTouch without advancing the clock, so the
		// position is exactly 6000 and not 6000 plus elapsed play.
		play(0);
		assertEquals(6000, this.<MediaPlayer>field("player").getCurrentPosition());
		click(R.id.play_pause);

		// The drag splits the audio into two pieces: the first ends at the old progress, and the
		// second starts at 6000 and is closed by the pause click.
		assertEquals(2, audioPieces().size());
		assertEquals(progress, (long) audioPieces().get(0).getEnd().getPointer());
		assertEquals(6000L, (long) audioPieces().get(1).getStart().getPointer());
	}

	@Test
	public void switchesCameraButNotWhileRecording() throws Exception {
		open("song-a.mp3", true);
		MediaRecorder first = field("mMediaRecorder");

		click(R.id.button_switchCam);
		// Switching releases the current recorder and opens camera 1. A second click returns to
		// camera 0, and a click during recording is ignored, so the last opened id stays 0.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(R.id.button_switchCam);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		click(R.id.button_capture);
		click(R.id.button_switchCam);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void togglesAutofocusButNotWhileRecording() throws Exception {
		open("song-a.mp3", true);
		assertEquals(R.drawable.af, icon(R.id.button_autoFocus));
		MediaRecorder first = field("mMediaRecorder");

		click(R.id.button_autoFocus);
		// Toggling autofocus also releases and rebuilds the recorder. During recording the toggle
		// is ignored and the noaf icon stays.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		assertEquals(R.drawable.noaf, icon(R.id.button_autoFocus));
		click(R.id.button_capture);
		click(R.id.button_autoFocus);
		assertEquals(R.drawable.noaf, icon(R.id.button_autoFocus));
	}

	@Test
	public void recordsAClipAndHandsTheMergedVideoToTheFinalScreen() throws Exception {
		open("song-a.mp3", true);
		MediaRecorder recorder = field("mMediaRecorder");
		// The recorder shadow writes no file, so clip.mp4 is copied to the recorder's own output
		// path to serve as the raw clip the merge reads and then deletes.
		File rawClip = TestMedia.copy("clip.mp4", new File(MediaPathManager.getWorkingDir()),
				new File(shadowOf(recorder).getOutputPath()).getName());

		click(R.id.button_capture);
		assertEquals(R.drawable.recstop, icon(R.id.button_capture));
		// A stop click right after the start leaves the recorder recording. Only after 1.1 s of
		// wall time, plus 1 s of looper time, does the third click stop and merge.
		click(R.id.button_capture);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		Thread.sleep(1100);
		play(1);
		click(R.id.button_capture);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
		// The extra is a string holding a file Uri, and the file it names must exist while the raw
		// clip no longer does.
		assertTrue(new File(Uri.parse(next.getStringExtra("videoUri")).getPath()).exists());
		assertFalse(rawClip.exists());
	}

	@Test
	public void aFailedMergeOrAPhoneWithNoCameraEndsTheScreen() throws Exception {
		open("clip.mp4", true);
		TestMedia.copy("clip.mp4", new File(MediaPathManager.getWorkingDir()),
				new File(shadowOf(this.<MediaRecorder>field("mMediaRecorder")).getOutputPath()).getName());
		click(R.id.button_capture);
		Thread.sleep(1100);
		click(R.id.button_capture);
		// A failed merge shows a toast starting with this text, finishes the screen and starts no
		// further activity.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Video processing failed"));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// This is a second activity in the same test, opened with the camera feature switched off.
		open("song-a.mp3", false);
		assertEquals("Sorry, your phone does not have a camera!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
