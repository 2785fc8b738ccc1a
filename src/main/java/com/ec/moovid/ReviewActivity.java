/*
 * Lists the media store videos whose file path contains the directory passed in the WorkingDir
 * extra, sorted by title, and opens a picked one in an external video player. onCreate fills
 * movieList through getMovieList, sorts it, and hands that same list to MovieAdapter. moviePicked
 * reads the tapped view's tag as an index into that list, so the list order must match what the
 * adapter shows.
 */
package com.ec.moovid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ec.moovid.movie.Movie;
import com.ec.moovid.movie.MovieAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReviewActivity extends Activity{
	
	private String TAG = "ReviewActivity";
	
	String workingDir = null;

	private ListView movieView;
	
	private ArrayList<Movie> movieList;
	
	private Intent playIntent;
	
	/**
	 * Queries the external video table for rows whose _data path contains movieDirectory anywhere,
	 * by wrapping it in % on both sides for LIKE; a directory D becomes %D%. Only the id and title
	 * of each row are kept.
	 */
	private void getMovieList(String movieDirectory){
		
		Log.d(TAG, "movieDirectory="+movieDirectory);
		
		long id;
		
		ContentResolver movieResolver = getContentResolver();
		
		String folder = "%"+movieDirectory+"%";
		
		Log.d(TAG, "folder="+folder);
		
		Uri movieUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Log.d(TAG, "movieUri="+movieUri.toString());
		String[] projection = new String[] {
			    MediaStore.Video.Media._ID,
			    MediaStore.Video.Media.TITLE,
			    MediaStore.Video.Media.DATA,
			    MediaStore.Video.Media.DATE_ADDED
			};
		
		Log.d(TAG, "columns="+projection[0]+","+projection[1]);
		
		Cursor movieCursor = movieResolver.query(movieUri, projection, "_data like ? ", new String[] { folder }, null);
		
		// A null cursor leaves the list empty.
		if(movieCursor == null) {
			Log.w(TAG, "cursor null");
		}
		else {
			// moveToFirst is false when no rows match, and then the loop is skipped; the cursor is
			// closed either way.
			boolean hasRows = movieCursor.moveToFirst();
			
			Log.d(TAG, "string="+movieCursor.toString());
			
			String thisData;
			
			int titleColumn = movieCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
			int idColumn = movieCursor.getColumnIndex(MediaStore.Video.Media._ID);
			if (hasRows) {
				do {
					
					thisData = movieCursor.getString(titleColumn);
					id = movieCursor.getLong(idColumn);
					
					Log.d(TAG, "thisData="+thisData);
					
					movieList.add(new Movie(id,thisData));
					
				} while (movieCursor.moveToNext());
			}
			
			movieCursor.close();
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_movies);
		
		workingDir = getIntent().getStringExtra("WorkingDir");
		
		movieView = (ListView)findViewById(R.id.movie_list);
		
		movieList = new ArrayList<Movie>();
		getMovieList(workingDir);
		
		// Sorts in place with String.compareTo, so titles starting with uppercase letters come
		// before lowercase ones.
		Collections.sort(movieList, new Comparator<Movie>(){
			public int compare(Movie a, Movie b){
				return a.getTitle().compareTo(b.getTitle());
				}
			});
		
		MovieAdapter movieAdapter = new MovieAdapter(this, movieList);
		movieView.setAdapter(movieAdapter);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		// The settings item is consumed without any action.
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	public void moviePicked(View view){
		
		// The tag must be an Integer index into movieList.
		Log.d(TAG, "tag="+view.getTag().toString());
		
		String fileName = movieList.get((Integer) view.getTag()).getTitle();
		
		Log.d(TAG, "filename="+fileName);
		
		// The video is addressed by its media store id, wherever its file lies and whatever it is named.
		String newVideoPath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				movieList.get((Integer) view.getTag()).getID()).toString();
		
		Log.d(TAG, "newVideoPath="+newVideoPath);
		
		// setDataAndType replaces the data given to the constructor and marks any picked file as
		// video/mp4.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				 Uri.parse(newVideoPath));
				 intent.setDataAndType(Uri.parse(newVideoPath), "video/mp4");
				 startActivity(intent);
		
		
	}
	
}
