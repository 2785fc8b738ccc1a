/*
 * Records a portrait camera clip while a song chosen earlier plays, then merges the clip with the
 * song into one video. onResume builds a MediaPlayer for the song and two MediaRegistry logs. Once
 * the preview texture is ready, prepareVideoRecorder opens the camera and arms a MediaRecorder,
 * and the song is prepared and started asynchronously. The play and record buttons log start and
 * stop events into the logs, each as milliseconds since onResume paired with the seek bar
 * position. Stopping the recording releases the recorder, player and camera, hands both logs to
 * MediaMerger, and passes the merged video's URI to FinalActivity.
 */
package com.ec.moovid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.moovid.seekbar.MoovidSeekChangeListener;
import com.ec.moovid.time.MediaRegistry;
import com.ec.moovid.time.TimeConverter;

import java.io.File;
import java.io.IOException;

public class MoovidActivity extends Activity implements TextureView.SurfaceTextureListener {

	/**
	 * Shortest recording, in milliseconds, that a second press of the record button will end;
	 * earlier presses are ignored.
	 */
	private static long minRecDuration = 1000; // 1000 ms
	/**
	 * Static, so the opened camera outlives this instance; onResume, switchCam and setAutoFocus
	 * release it before a new one is opened.
	 */
	private static Camera mCamera = null;
	// 0 = back camera, 1 = front camera
	private static int currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
	private TextureView mPreview;
	/**
	 * Wall-clock time of the last onResume; every logged event time is measured from it.
	 */
	private long resumeAbsTime = 0;
	/**
	 * Wall-clock time when recording started, used only to enforce minRecDuration.
	 */
	private long startRecAbsTime = 0;
	private Handler handler = new Handler();
	private double startTime = 0;
	private SeekBar sk = null;
	private TextView songTime = null;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer player;
	private Long songId;
	/**
	 * The audio log gets play, pause and recording-stop events and is also handed to the seek bar
	 * listener; the video log gets only recording start and stop. Both are replaced on every
	 * onResume.
	 */
	private MediaRegistry audioRegistry;
	private MediaRegistry videoRegistry;
	private MediaMerger mediaMerger;
	private Uri trackUri = null;
	/**
	 * False until the first prepareAsync call; later play presses then call start directly.
	 */
	private boolean playerPrepared = false;
	private boolean isRecording = false;
	/**
	 * Set once a recording has been stopped; it blocks further recording and autofocus changes
	 * until prepareVideoRecorder resets it.
	 */
	private boolean isRecorded = false;
	private boolean autoFocus = true;

	/**
	 * videoFile is chosen once in onCreate, so every re-preparation of the recorder writes to the
	 * same path; videoUri is its file URI, later given to the merger.
	 */
	private Uri videoUri = null;
	private File videoFile = null;

	public final static String SKU_SIDECAMERA = "switchcamera";

	private static final String TAG = "MoovidActivity";
	

	/**
	 * Starts the 100 ms loop of updateTimeTask, which also keeps the seek bar maximum at the song
	 * length.
	 */
	private void updateProgressBar() {
		handler.postDelayed(updateTimeTask, 100);
	}

	/**
	 * Runs every 100 ms while a player exists, moving the seek bar and the time label to the
	 * playback position; it stops rescheduling itself once player is null, after release or a
	 * playback error.
	 */
	private Runnable updateBar = new Runnable() {
		public void run() {
			if (player != null) {
				startTime = player.getCurrentPosition();
				sk.setProgress((int) startTime);
				songTime.setText(TimeConverter.msecsToTimer(startTime));
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * A second loop beside updateBar with the same stop condition; it also refreshes the seek bar
	 * maximum from the duration.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {
			if (player != null) {
				sk.setProgress(player.getCurrentPosition());
				sk.setMax(player.getDuration());
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Milliseconds elapsed since prevTime; e.g. with resumeAbsTime 10000 and the clock at 12500 it
	 * returns 2500.
	 */
	private Long getRelativeTimeFrom(long prevTime){
		return System.currentTimeMillis() - prevTime;
	}
	
	/**
	 * Makes the merged video visible to gallery apps: KitKat and later scan just that file's URI,
	 * older versions get a mounted broadcast for the whole external storage root.
	 */
	private void refreshGallery(Uri mergedVideoUri){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Inform MediaScanner about the new video file through a broadcast message
			Log.d(TAG, "sending broadcast ACTION_MEDIA_SCANNER_SCAN_FILE (> kitkat)");
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(mergedVideoUri);
			sendBroadcast(mediaScanIntent);
		} 
		else
		{
			// Inform MediaScanner about the new video file through a broadcast message
			Log.d(TAG, "sending broadcast ACTION_MEDIA_MOUNTED (< kitkat)");
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Arms the recorder as soon as the preview has a surface and then starts the song; if the
	 * recorder cannot be prepared the activity ends, since nothing could be recorded.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
	// This is called when the SurfaceTexture for the preview is ready to be
	// used
	
		if (prepareVideoRecorder()) {		
			Log.d(TAG, "onSurfaceTextureAvailable: Video Recorded prepared");
			// On a fresh player this call runs prepareAsync; playback actually begins in the
			// onPrepared listener.
			playPauseMusic(null);	
		} 
		else {
			Toast.makeText(this, "Preparation of MediaRecorder failed!\n - Ended -", Toast.LENGTH_LONG)
					.show();
			finish();
		}	
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	// This is called whenever the size of the SurfaceTexture changes
	// You need to take care of rotation here, if your application allows
	// rotation
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
	// Called when a SurfaceTexture is about to be destroyed
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	
	}
	
	/**
	 * Prepare the MediaRecorder to record the Video
	 * 
	 * @return true if the recorder is ready, false otherwise
	 */
	@TargetApi(11)
	private boolean prepareVideoRecorder() {
		// Opens a new camera and reads sizes and the surface from mPreview, so it expects the
		// preview texture to exist and any earlier camera and recorder to be released.
		Log.d(TAG, "#### prepareVideoRecorder ");
		
		Camera.Parameters camPars;
		// Only CAMERA_FACING_FRONT selects the front camera, so any other value falls back to the
		// back-facing camera.
		mCamera = (currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT )? 
				CameraHelper.getDefaultFrontFacingCameraInstance():
				CameraHelper.getDefaultBackFacingCameraInstance();
		
		camPars = mCamera.getParameters();
		
		// The preview and the recording both use this one size, so the preview shows the framing
		// that is recorded.
		Camera.Size optimalSize = CameraHelper.getOptimalVideoSize(
				camPars.getSupportedVideoSizes(),
				camPars.getSupportedPreviewSizes(), 
				mPreview.getHeight(),
				mPreview.getWidth()
			);
		// The high-quality profile supplies format, frame rate, bit rate and codec; only its frame
		// size is replaced by the chosen size.
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		
		profile.videoFrameWidth = optimalSize.width;
		profile.videoFrameHeight = optimalSize.height;
		
		camPars.setPreviewSize(optimalSize.width, optimalSize.height);
		ImageButton afButton = (ImageButton) findViewById(R.id.button_autoFocus);
		
		// Continuous video focus is applied only when the camera offers it and autoFocus is on;
		// otherwise running focus is cancelled, and the button icon shows which case applies.
		if (camPars.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			
			if (autoFocus){
				afButton.setImageResource(R.drawable.af);
				camPars.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			else{
				afButton.setImageResource(R.drawable.noaf);
				mCamera.cancelAutoFocus();
			}
		}
		else{
			//current camera does not support auto-focus, hide button
			afButton.setImageResource(android.R.color.transparent);
			afButton.setImageResource(0);
		}
		
		
		// Parameter changes take effect only when written back to the camera.
		mCamera.setParameters(camPars);
		// Rotates only the on-screen preview for portrait use; the recorded file gets its rotation
		// from setOrientationHint below.
		mCamera.setDisplayOrientation(90);
		
		Log.d(TAG, "Camera parameters set");
		
		try { // set preview

			mCamera.setPreviewTexture(mPreview.getSurfaceTexture());		
			mCamera.startPreview();
			
		} 
		catch (IOException ex) {
			Log.e(TAG, "Start preview: surface texture unavailable or unsuitable"+ ex.getMessage());
			return false;
		}
		catch (Exception ex) {
			Log.e(TAG, "Error in starting preview: " + ex.getMessage());
			return false;
		}

		Log.d(TAG, "Camera preview started");
		
		mMediaRecorder = new MediaRecorder();

		if (mMediaRecorder == null) {

			Log.e(TAG, "Cannot create MediaRecorder");
			return false;
		} 
		else
			Log.d(TAG, "Media recorder created");

		try {
			// MediaRecorder can take the camera only after the app unlocks it; releaseCamera locks
			// it again before release.
			mCamera.unlock();
		}
		catch (Exception ex) {
			Log.e(TAG, "Cannot unlock camera: " + ex.getMessage());
			return false;			
		}
		Log.d(TAG, "Step 1: Camera unlocked");
		
		mMediaRecorder.setCamera(mCamera);
		// Only a video source is set, so the recorded file has no sound; the song is joined to it
		// later by MediaMerger.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		Log.d(TAG, "Step 2: video source set on MediaRecorder (CAMERA)");
		

		// MediaRecorder requires this order: source, then output format, then encoding settings
		// and encoder, then output file, then prepare.
		mMediaRecorder.setOutputFormat(profile.fileFormat);
		mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
		mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
		mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
		mMediaRecorder.setVideoEncoder(profile.videoCodec);
		
		// Players rotate the recorded file by this hint: 90 degrees for the back camera, 270 for
		// the front one.
		if (currentCamera == Camera.CameraInfo.CAMERA_FACING_BACK)
			mMediaRecorder.setOrientationHint(90);
		else
			mMediaRecorder.setOrientationHint(270);

		Log.d(TAG, "Step 3: MediaRecorder parameters set");
		
		mMediaRecorder.setOutputFile(videoFile.toString());
		Log.d(TAG, "Step 4: MediaRecorder output file set");
		
		try {
			mMediaRecorder.prepare();
		} 
		catch (IllegalStateException ex) {		
			Log.e(TAG, "IllegalStateException while preparing MediaRecorder: " + ex.getMessage());
			return false;
		} 
		catch (IOException ex) {
			Log.e(TAG, "IOException while preparing MediaRecorder: " + ex.getMessage());
			return false;
		}
		catch (Exception ex) {
			Log.e(TAG, "Cannot prepare MediaRecorder: " + ex.getMessage());
			return false;
		}
		
		// A freshly armed recorder allows a new recording, also after a camera or focus change.
		isRecorded = false;
		
		Log.d(TAG, "Step 5: MediaRecorder successfully prepared");
		
		return true;
	}

	/**
	 * Runs after the stop events are logged; if stop throws it returns with recorder, player and
	 * camera still held, otherwise it releases all three before merging.
	 */
	private void finishRecording() {
		Log.d(TAG, "#### finishRecording");
		
		try {
			mMediaRecorder.stop(); // stop the recording
		} 
		catch (Exception ex) {
			Log.e(TAG, "Error in stopping media recorder: " + ex);
			return;
		}
		
		// Cancels both progress loops directly rather than waiting for them to see a null player.
		handler.removeCallbacks(updateTimeTask);
		handler.removeCallbacks(updateBar);
		
		releaseMediaRecorder(); // release the MediaRecorder
		releaseMediaPlayer();
		releaseCamera(); // release the camera - stop the preview

		Uri mergedVideoUri = null;
		Toast.makeText(this, "Processing video...", Toast.LENGTH_LONG).show();

		mediaMerger = new MediaMerger(
				getContentResolver(),
				getApplicationContext(),
				MediaPathManager.getWorkingDir()
		);

		// The merger gets the raw video with its start and stop pieces and the song URI with its
		// play and pause pieces, and returns null when merging fails.
		mergedVideoUri = mediaMerger.mergeAudioVideo(videoUri,
				videoRegistry.getPieces(), trackUri,
				audioRegistry.getPieces());
		
		// On failure the activity ends without reaching FinalActivity.
		if (mergedVideoUri == null) {
			Log.e(TAG, "Error in merging audio with video.");
			Toast.makeText(this, "Video processing failed:\nunsupported audio format", Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			 
			refreshGallery(mergedVideoUri);
			/*
			 * ready to continue last activity with final merged video
			 */
			Intent intent = new Intent(this, FinalActivity.class);
			// FinalActivity receives the merged video's URI as a string extra named videoUri.
			intent.putExtra("videoUri", mergedVideoUri.toString());
			startActivity(intent);
		}
	}

	/**
	 * Does nothing when no camera is held, so the lifecycle methods can call it repeatedly.
	 */
	private void releaseCamera() {
		Log.d(TAG, "#### releaseCamera");

		if (mCamera == null) {
			Log.d(TAG, "Nothing to release");
		}
		else {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);	
			// The recorder left the camera unlocked; it is locked back to this app before release.
			mCamera.lock(); // lock the camera for later use - just to be safe
			mCamera.release(); // release the camera for other applications
			mCamera = null;

			Log.d(TAG, "releaseCamera successful");
		}		
	}

	private void releaseMediaRecorder() {
		Log.d(TAG, "#### releaseMediaRecorder");

		
		if (mMediaRecorder != null) {
			// reset returns the recorder to its idle state before release frees it.
			mMediaRecorder.reset();
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
		}
		
	}

	/**
	 * Leaves player null, which also makes both progress loops stop.
	 */
	private void releaseMediaPlayer() {
		Log.d(TAG, "#### releaseMediaPlayer");
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * Must run on a newly created player before prepareAsync, so the prepared listener is in place
	 * when preparation ends.
	 */
	private void initMusicPlayer() {
		Log.d(TAG, "#### initMusicPlayer");
		
		// A partial wake lock keeps the CPU running during playback with the screen off; it needs
		// the WAKE_LOCK permission.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "Updating seekbar...");
				// The seek bar range equals the song length in milliseconds, so its progress can
				// be logged as a song position.
				sk.setMax(mp.getDuration());
				handler.postDelayed(updateBar, 100);
				updateProgressBar();
				Log.d(TAG, "Starting music player...");
				mp.start();
			}
		});

		// When the song ends, the button switches back to the play icon.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				ImageButton play = (ImageButton) findViewById(R.id.play_pause);
				play.setImageResource(R.drawable.play);
			}
		});

		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "Playback Error:  what=" + what + " extra=" + extra);
				// Returning false means the completion listener is also called after this error.
				// The released player is dropped, and so is the seek bar's listener that holds it.
				mp.release();
				player = null;
				sk.setOnSeekBarChangeListener(null);
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "#### Activity STATUS changed: onCreate");
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.activity_second);

		// get song id passed from first activity
		songId = getIntent().getLongExtra("SongId", 0);
		
		// A missing SongId extra leaves songId at 0.
		Log.d(TAG, "Song ID passed from main activity:"+songId.toString());

		sk = (SeekBar) findViewById(R.id.bar);
		sk.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
		songTime = (TextView) findViewById(R.id.songTime);

		getWindow().setFormat(PixelFormat.UNKNOWN);

		LayoutInflater factory = LayoutInflater.from(getBaseContext());
		View viewControl = factory.inflate(R.layout.control, null);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The control layout is added over the main content at full size, so its buttons sit above
		// the preview.
		this.addContentView(viewControl, layoutParamsControl);

		// Keeps the screen on for as long as the controls are shown.
		viewControl.setKeepScreenOn(true);

		videoFile = MediaPathManager.getOutputMediaFile();
		videoUri = Uri.fromFile(videoFile);

	}

	@Override
	public void onResume() {
		Log.d(TAG, "#### Activity STATUS changed: onResume");
		super.onResume();

		// Fresh logs on each resume, so events logged before a pause are dropped and new times
		// count from this resume.
		audioRegistry = new MediaRegistry();
		videoRegistry = new MediaRegistry();
		resumeAbsTime = System.currentTimeMillis();

		sk.setProgress(0);

		Context context = getApplicationContext();
		// Without a camera the activity ends at once.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Toast toast = Toast.makeText(context,
					"Sorry, your phone does not have a camera!",
					Toast.LENGTH_LONG);
			toast.show();

			finish();
		}
		else {

			// A new player must be prepared again, so the flag restarts.
			playerPrepared = false;
			
			player = new MediaPlayer();
			initMusicPlayer();
			
			// The song is looked up by its media store id; an id of 0 from a missing extra is
			// appended all the same.
			trackUri = ContentUris.withAppendedId(
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					songId);
			try {
				player.setDataSource(getApplicationContext(), trackUri);
			} catch (Exception e) {
				Log.e(TAG, "Error setting data source: ", e);
				finish();
				return;
			}
			

			// The seek bar listener is given the same player, resume time, audio log and handler
			// used in this activity.
			sk.setOnSeekBarChangeListener(new MoovidSeekChangeListener(player, resumeAbsTime, sk, audioRegistry, handler));
			
			// Frees a camera still held through the static field before the preview surface leads
			// to a new one being opened.
			releaseCamera();
			mPreview = (TextureView) findViewById(R.id.camera_preview);
			// Camera and recorder setup waits for onSurfaceTextureAvailable.
			mPreview.setSurfaceTextureListener(this);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "#### Activity STATUS changed: onPause");
		super.onPause();
		// The recorder is released before the camera it uses; the player is stopped and released
		// too, so onResume builds everything anew.
		releaseMediaRecorder();
		releaseCamera();
		Log.d(TAG, "Checking whether player is released");
		if (player != null){
			Log.d(TAG, "Stopping player");
			player.stop();
			releaseMediaPlayer();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "#### Activity STATUS changed: onDestroy");
		// Each release call does nothing when its object is already null, so repeating them after
		// onPause has no effect.
		releaseMediaPlayer();
		releaseCamera();
		super.onDestroy();
	}
	
	/**
	 * Refused during recording; otherwise toggles between front and back and rebuilds camera and
	 * recorder. Because currentCamera is static, the choice carries over to later instances.
	 */
	public void switchCam(View v){
		Log.d(TAG, "Trying to switch cam...");
		if (isRecording){
			return;
		}
		
		releaseMediaRecorder();
		releaseCamera();
		currentCamera = (currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT)?
				Camera.CameraInfo.CAMERA_FACING_BACK:
				Camera.CameraInfo.CAMERA_FACING_FRONT;
				
		if (!prepareVideoRecorder())
			Log.e(TAG, "switchCam: prepareVideoRecorder failed");	
	}

	/**
	 * Toggles recording on each press and is ignored when no recorder is armed.
	 */
	public void recordVideo(View v) {
		
		Log.d(TAG, "#### recordVideo");
		
		if (mMediaRecorder == null) {
			Log.i(TAG, "recordVideo: media recorder unavailable");
			return;
		}
		
		ImageButton button = (ImageButton) findViewById(R.id.button_capture);

		// Both values are taken on entry, so a logged event carries the moment of the press.
		Long relTime = getRelativeTimeFrom(resumeAbsTime);
		Long relProgress = (long) sk.getProgress();
		
		if ( isRecorded ){
			Log.i(TAG, "recordVideo: ignoring because video is already recorded");
			return;
		}
		
		if (isRecording) {

			Long recordingLength = getRelativeTimeFrom(startRecAbsTime);
			
			// E.g. recording started at 5000 and pressed at 5600 gives 600, below 1000, so the
			// press is ignored and recording continues.
			if (recordingLength < minRecDuration){
				Log.i(TAG, "recordVideo: ignoring because stop recording is too early");
				return;
			}

			Toast.makeText(this, "Preparing tracks...", Toast.LENGTH_LONG).show();

			button.setImageResource(R.drawable.recstart);
			
			// The stop goes into both logs, while the start goes only into the video log; the
			// audio log gets its start events from playPauseMusic.
			videoRegistry.addStopEvent(relTime, relProgress);
			Log.d(TAG, "videoRegistry.addStopEvent: time="+
					relTime.toString()+" - progress="+relProgress);
			
			audioRegistry.addStopEvent(relTime, relProgress);
			Log.d(TAG, "audioRegistry.addStopEvent: time="+
					relTime.toString()+" - progress="+relProgress);
			isRecording = false;
			// isRecorded keeps this recorder from being started again.
			isRecorded = true;
			Log.d(TAG, "recordVideo: stopping recording");
			finishRecording(); 
		}
		else {
			// start recording
			try {
				Log.d(TAG, "recordVideo: starting recording");
				// If start throws, no state changes and no event is logged.
				mMediaRecorder.start();
			} 
			catch (Exception ex) {
				Log.e(TAG, "recordVideo: cannot start recorder: " + ex);
				return;
			}

			// Inform the user that recording has started
			button.setImageResource(R.drawable.recstop);
			startRecAbsTime = System.currentTimeMillis();
			isRecording = true;
			
			videoRegistry.addStartEvent(relTime, relProgress);
			Log.d(TAG, "videoRegistry.addStartEvent: time="+
					relTime.toString()+" - progress="+relProgress);
		}
	}

	/**
	 * While recording, a pause press is ignored so the song keeps running under the clip. A start
	 * press logs its event at the press even when playback begins later after async preparation.
	 */
	public void playPauseMusic(View v) {
		Log.d(TAG, "#### playPauseMusic");
		if (player == null)	{
			Log.i(TAG, "player is null, exiting");
			return;
		}		
		
		ImageButton button = (ImageButton) findViewById(R.id.play_pause);
		
		Long relTime = getRelativeTimeFrom(resumeAbsTime);
		Long relProgress = (long) sk.getProgress();

		if (player.isPlaying()) {
			if (!isRecording){
				player.pause();
				button.setImageResource(R.drawable.play);
				audioRegistry.addStopEvent(relTime, relProgress);
				Log.d(TAG, "songRegistry.addStopEvent: time="+
						relTime.toString()+" - progress="+relProgress);
			}	
		}
		else {
			
			if (playerPrepared)
				player.start();
			else{
				// prepareAsync returns at once; the onPrepared listener from initMusicPlayer
				// starts playback.
				player.prepareAsync();
				playerPrepared = true;
				
			}
			button.setImageResource(R.drawable.pause);
			audioRegistry.addStartEvent(relTime, relProgress);
			Log.d(TAG, "songRegistry.addStartEvent: time="+
					relTime.toString()+" - progress="+relProgress);
		}

	}
	
	/**
	 * The focus mode is applied only in prepareVideoRecorder, so camera and recorder are rebuilt
	 * after each toggle.
	 */
	public void setAutoFocus(View v){
		
		if (isRecorded || isRecording)
		{
			Log.d(TAG, "setAutoFocus: ignoring because video is already recording/recorded");
			return;
		}
		else{	
			autoFocus = !autoFocus;
			Log.i(TAG, "setAutoFocus: set autoFocus to " + autoFocus);
			releaseMediaRecorder();
			releaseCamera();		
			if (!prepareVideoRecorder())
				Log.e(TAG, "setAutoFocus: prepareVideoRecorder failed");
			
		}
	}
}
