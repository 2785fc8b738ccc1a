/*
 * Turns alternating start and stop events, each a wall-clock time paired with a media position,
 * into a list of MediaTimePiece intervals.
 */
package com.ec.moovid.time;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MediaRegistry {

	TimeEvent lastTimeEvent;
	Boolean isLastEventStop = true;
	String TAG="MediaRegistry";
	List<MediaTimePiece> mediaTimePieces = new ArrayList<MediaTimePiece>();

	public void addStartEvent(Long wallclockTime, Long mediaTime) {
		lastTimeEvent = new TimeEvent(wallclockTime, mediaTime);
		isLastEventStop = false;
		Log.d(TAG, "Start event added");
	}

	public void addStopEvent(Long wallclockTime, Long mediaTime) {
		// A stop without a pending start is ignored, so repeated stops add no piece. A second
		// start simply replaces the pending start.
		if (isLastEventStop) {
			Log.d(TAG, "Stop event skipped");
		} else {
			TimeEvent te = new TimeEvent(wallclockTime, mediaTime);
			mediaTimePieces.add(new MediaTimePiece(lastTimeEvent, te));
			isLastEventStop = true;
			Log.d(TAG, "Stop event added");
		}
	}
	
	public List<MediaTimePiece> getPieces(){
		return mediaTimePieces;
	}
	
}
