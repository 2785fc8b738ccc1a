/*
 * Robolectric tests of FinalActivity. Each test opens the activity with the "videoUri" extra set
 * to one file Uri and idles the main looper. The first test checks that the VideoView plays that
 * path with a media controller, that the RateThisApp rating dialog appears once enough launches
 * are counted, and that playback still starts with no network. The other tests click the Play,
 * Browse, Share and Facebook buttons and check the intent each one starts, and the last checks the
 * About menu entry.
 */
package com.ec.moovid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.kobakei.ratethisapp.RateThisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

	/**
	 * The same string is compared against the VideoView path, the view intent's data and the
	 * shared stream, so all three must carry it unchanged.
	 */
	private static final String VIDEO = "file:///sdcard/Movies/Moovid/moovideo-20261217_2300.mp4";

	private FinalActivity open() {
		Intent intent = new Intent().putExtra("videoUri", VIDEO);
		FinalActivity activity = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
		// Idling runs whatever the activity posted to the main looper during setup, so the video
		// state and any dialog are settled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Clicks the final screen's button of that text, and gives the intent that it started. */
	private Intent click(String text) {
		// Every click opens a new activity. findViewsWithText with FIND_VIEWS_WITH_TEXT matches
		// views whose text contains the string, ignoring case, and only the first match is
		// clicked; with no match, get(0) throws.
		FinalActivity activity = open();
		ArrayList<View> buttons = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		// This is null when the click started nothing, and the callers' assertions then fail with
		// a NullPointerException.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void onceTheAdClosesTheVideoPlaysAndTheRatingAsksWhenDue() {
		VideoView videoView = (VideoView) open().findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(videoView);
		assertEquals(VIDEO, shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// The media controller is read from the VideoView's private field by reflection because
		// VideoView has no public getter for it.
		assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
		// No rating dialog may appear on the first launch.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Context context = RuntimeEnvironment.getApplication();
		// The loop starts at 2 because the first open() counts as launch 1. For a ratingTimes of 5
		// it calls RateThisApp.onCreate for launches 2, 3 and 4, so the open() below is the fifth
		// counted launch.
		for (int launch = 2; launch < context.getResources().getInteger(R.integer.ratingTimes); launch++)
			RateThisApp.onCreate(context);
		open();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.ratingTitle), shadowOf(rating).getTitle().toString());

		// With no network the ad fails to load, and the video still plays.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The open comes after the network is removed, and START shows that playback began anyway.
		videoView = (VideoView) open().findViewById(R.id.videoView);
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
	}

	@Test
	public void playViewsTheVideo() {
		// The view intent carries the same Uri as the extra, typed video/mp4.
		Intent view = click("Play");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(VIDEO), view.getData());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void browseOffersTheVideoGalleries() {
		// The GET_CONTENT request is wrapped in a chooser and sits in its EXTRA_INTENT.
		Intent chooser = click("Browse");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
		assertEquals("video/*", browse.getType());
	}

	@Test
	public void shareSendsTheVideoWithSubjectTextAndUrl() {
		Context context = RuntimeEnvironment.getApplication();
		// The expected text is share_text followed directly by share_url with no separator between
		// them.
		Intent chooser = click("Share");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse(VIDEO), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(context.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.share_text) + context.getString(R.string.share_url),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookIsHandedTheVideoTitleAndText() {
		Context context = RuntimeEnvironment.getApplication();
		// This button starts its intent directly rather than through a chooser, aimed at one
		// package, and its text omits the share URL.
		Intent share = click("Facebook");
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals(Uri.parse(VIDEO), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(context.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(context.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theMenuShowsAbout() {
		FinalActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.action_about);
		// The title is app_name and the package's version name joined by a space, as
		// DialogMessage.showAbout builds it.
		assertEquals("Moovid 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
