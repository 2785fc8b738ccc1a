/*
 * Lists the songs of the external audio MediaStore in the song_list view, sorted by title. A tap
 * starts MoovidActivity with that row's id as the long extra "SongId". reviewMovies starts
 * ReviewActivity with the working folder path from MediaPathManager as the "WorkingDir" extra.
 */
package com.ec.moovid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * First activity: lists the phone's songs by title. A tapped song is filmed to in MoovidActivity,
 * and the review control opens the merged videos of the working folder.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The projection carries _ID because SimpleCursorAdapter requires an _id column, and that
		// column's value is the id the click listener receives.
		Cursor songCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE },
				null, null, MediaStore.Audio.Media.TITLE);

		ListView songView = (ListView) findViewById(R.id.song_list);
		songView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, songCursor,
				new String[] { MediaStore.Audio.Media.TITLE }, new int[] { android.R.id.text1 }, 0));
		songView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, MoovidActivity.class);
				// id is the tapped row's _id, so the extra identifies the song's MediaStore row;
				// MainActivityTest compares it with a fresh query by title.
				intent.putExtra("SongId", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Public with a single View parameter, the signature a layout's onClick attribute needs;
	 * getWorkingDir also creates the folder when it is missing.
	 */
	public void reviewMovies(View v) {
		Intent intent = new Intent(this, ReviewActivity.class);
		intent.putExtra("WorkingDir", MediaPathManager.getWorkingDir());
		startActivity(intent);
	}
}
