package com.ec.moovid.time;

public class TimeConverter {

	/**
	 * Pads a number to at least two digits
	 * */
	private static String formatTime(int number){
		// Numbers of 10 or more are returned unchanged.
		return number < 10 ? "0" + number : Integer.toString(number);	
	}
	
	/**
	 * Gives mm:ss, or hh:mm:ss from one hour up; for example, 65000 gives 01:05 and 3725000 gives
	 * 01:02:05.
	 */
	public static String msecsToTimer(double msecs) {

		String timerString = "";

		// Convert total duration into time
		int hours = (int) (msecs / (1000 * 60 * 60));
		int minutes = (int) (msecs % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((msecs % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there
		if (hours > 0) {
			timerString = formatTime(hours) + ":";
		}

		// Append minutes and seconds, each padded to two digits
		timerString += formatTime(minutes)+":"+formatTime(seconds);

		return timerString;
	}

}
