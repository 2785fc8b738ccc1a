package com.ec.moovid.time;

/**
 * One piece of played media, from a start event to the stop event that follows it.
 */
public class MediaTimePiece {

	private TimeEvent start;
	private TimeEvent end;

	public MediaTimePiece(TimeEvent start, TimeEvent end) {
		this.start = start;
		this.end = end;
	}

	public TimeEvent getStart() {
		return start;
	}

	public TimeEvent getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return "start: time=" + start.getTime() + " pointer=" + start.getPointer()
				+ " - end: time=" + end.getTime() + " pointer=" + end.getPointer();
	}
}
