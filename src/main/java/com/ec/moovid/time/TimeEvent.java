package com.ec.moovid.time;

/**
 * One moment pairing a wall-clock time with the media position (pointer) at that time.
 */
public class TimeEvent {

	Long time;
	Long pointer;

	TimeEvent(Long pTime, Long pPointer) {
		time = pTime;
		pointer = pPointer;
	}

	/**
	 * @return the time
	 */
	public Long getTime() {
		return time;
	}

	/**
	 * @return the pointer
	 */
	public Long getPointer() {
		return pointer;
	}

}
