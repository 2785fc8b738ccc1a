package com.ec.moovid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ec.moovid.menu.DialogMessage;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;

/**
 * Final screen of the flow: shows the merged video and offers play, browse and share actions. The
 * preview and the rating prompt start only when the interstitial ad is closed.
 */
public class FinalActivity extends AppCompatActivity {

    private String TAG = "FinalActivity";

    InterstitialAd mInterstitialAd;

    String mergedVideo = null;

    /*******************************************
     * Local methods
     *******************************************/
    private void showPreview(VideoView videoView){
        // Show merged video if any
        videoView.setVideoPath(mergedVideo);
        // The controller is anchored to the video view so that its playback controls appear over
        // the video.
        MediaController mediaController= new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
    }

    /*******************************************
     * Activity lifecycle management
     *******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);

        // Retrieve URI of merged video
        Intent intent = getIntent();
        // This holds the merged video path as a string. Every play and share action passes it to
        // Uri.parse or setVideoPath unchanged.
        mergedVideo = intent.getStringExtra("videoUri");

        // Declared final so that the anonymous ad listener below can capture it.
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);

        // Create interstitials ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mInterstitialAd.loadAd(adRequestBuilder.build());

        // Modify displayed action to include preview and rating request
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdLoaded() {
                                              mInterstitialAd.show();
                                          }

                                          @Override
                                          public void onAdFailedToLoad(int errorCode) {
                                              showPreview(videoView);
                                              requestRating();
                                          }

                                          // Preview and rating are tied to this callback and the
                                          // one above, so neither runs until the interstitial has
                                          // been shown and dismissed, or has failed to load.
                                          @Override
                                          public void onAdClosed() {
                                              showPreview(videoView);
                                              requestRating();
                                          }
                                      });
    }

    /**************************************
     * External intent handlers
     **************************************/
    // Preview video
    public void playMovie(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mergedVideo));
        // setDataAndType sets the URI and the MIME type together. This lets video players match
        // the intent without probing the file.
        intent.setDataAndType(Uri.parse(mergedVideo), "video/mp4");
        startActivity(intent);
    }

    // Start video gallery chooser
    public void browseMovies(View w) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*"); // Any video type
        // The chooser makes the user pick a gallery app each time, instead of reusing a default.
        startActivity(Intent.createChooser(intent, getString(R.string.browse_select)));
    }

    // Share video on social media
    public void shareSocial(View w) {
        Log.d(TAG, "Sharing on socials...");
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri movieUri = Uri.parse(mergedVideo);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, movieUri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        // The share URL is appended directly after the share text, with no separator between them.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getString(R.string.share_url));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_select)));
    }

    public void shareFacebook(View w) {
        Log.d(TAG, "Sharing on facebook...");
        Uri movieUri = Uri.parse(mergedVideo);
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(movieUri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setContentTitle(getString(R.string.share_subject))
                .setContentDescription(getString(R.string.share_text))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        Log.d(TAG, "Showing facebook dialog...");
        // AUTOMATIC lets the share dialog pick its own presentation mode.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /*******************************************
    * Ratethisapp management
    *******************************************/
    private void requestRating() {
        // Rate this app programming
        RateThisApp.onCreate(this);
        // Set custom string to dialog box
        RateThisApp.Config config = new RateThisApp.Config(getResources().getInteger(R.integer.ratingDays), getResources().getInteger(R.integer.ratingTimes));
        config.setTitle(R.string.ratingTitle);
        config.setMessage(R.string.ratingMessage);
        config.setYesButtonText(R.string.ratingYes);
        config.setNoButtonText(R.string.ratingNo);
        config.setCancelButtonText(R.string.ratingCancel);
        RateThisApp.init(config);

        // Force popup to be shown always (development) or conditionally (production)
        if (getResources().getBoolean(R.bool.ratingShowAlways)) {
            RateThisApp.showRateDialog(this);
        } else {
            RateThisApp.showRateDialogIfNeeded(this);
        }
    }

    /*******************************************
    * Top menu item management
    *******************************************/
    // Handle parent activity menu creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.last, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_about:
                // Show about message
                DialogMessage.showAbout(this);
                break;
        }

        // Even after the about dialog is shown, the result still comes from the superclass, so
        // Home/Up handling stays intact.
        return super.onOptionsItemSelected(item);
    }
}
