/*
 * Links a SeekBar to a MediaPlayer and records the stretches that were played in a MediaRegistry
 * while the user drags. When a drag starts during playback, a stop event is logged. When the drag
 * ends, the player seeks to the bar's position and, if it is playing, a start event is logged. A
 * Runnable on the shared Handler copies the player's position and duration into the bar.
 */
package com.ec.moovid.seekbar;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import com.ec.moovid.time.MediaRegistry;

public class MoovidSeekChangeListener implements SeekBar.OnSeekBarChangeListener {

	private MediaPlayer player;

	private SeekBar sk = null;
	private int progress=0;
	private Handler handler;
	private MediaRegistry audioRegistry;

	/**
	 * Wall-clock milliseconds that event times are measured from. For example, resuming at 10000
	 * and dragging at 13500 gives a relative time of 3500.
	 */
	private long resumeAbsTime;
	
	private static final String TAG = "MoovidSeekChangeListenr";

	public MoovidSeekChangeListener(MediaPlayer player,
			long resumeAbsTime, SeekBar sk,MediaRegistry audioRegistry, Handler handler) {
		this.resumeAbsTime = resumeAbsTime;
		this.sk=sk;
		this.player = player;
		this.audioRegistry=audioRegistry;
		this.handler = handler;
		Log.d(TAG,"COSTRUTTORE OK");
	}

	private Long getRelativeTime() {
		return System.currentTimeMillis() - resumeAbsTime;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromTouch) {
		//NOTA: progressc'è una grandezza relativa alla seekbar
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// code here what u want what will happen when user starts sliding
		if (player == null) {
			Log.e(TAG, "Null player!");
		} else{
			if (player.isPlaying()) {
				Long relTime = getRelativeTime();
				// The bar's progress is in player milliseconds because the updater sets it from
				// getCurrentPosition. The stop event therefore pairs elapsed wall time with a
				// media position.
				audioRegistry.addStopEvent(relTime, (long) sk.getProgress());
				Log.d(TAG, "songRegistry.addStopEvent: time=" + relTime.toString()
						+ " - progress=" + sk.getProgress());
			}
			// Stops the periodic updater so it doesn't move the thumb while the user drags.
			handler.removeCallbacks(updateTimeTask);
		}
		 
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// here when user stops the slide now u write that u want to change in
		// seekbar
		 player.seekTo(sk.getProgress());
		 // A start event is recorded only if playback continues after the seek.
		 if (player.isPlaying()) {
				Long relTime = getRelativeTime();
				audioRegistry.addStartEvent(relTime, (long) sk.getProgress());
				Log.d(TAG, "songRegistry.addStartEvent: time="
						+ relTime.toString() + " - progress=" + sk.getProgress());
			}
		 updateProgressBar();
		 handler.removeCallbacks(updateTimeTask);
	}
	
	private void updateProgressBar() {
		handler.postDelayed(updateTimeTask, 100);
	}
	
	/* Update the progress bar */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {
			
			sk.setProgress(player.getCurrentPosition());
			sk.setMax(player.getDuration());

			// Running this thread after 100 milliseconds
			handler.postDelayed(this, 100);
		}
	};

}
