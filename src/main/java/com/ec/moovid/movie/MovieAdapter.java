/*
 * Shows one row per Movie from the list passed in. Each call to getView inflates the movie layout
 * and writes the movie's title into its title text view.
 */
package com.ec.moovid.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ec.moovid.R;

import java.util.ArrayList;

public class MovieAdapter extends BaseAdapter {

	private ArrayList<Movie> movies;
	private LayoutInflater movieInf;
	
	public MovieAdapter(Context c, ArrayList<Movie> theMovies){
	    movies= theMovies;
	    movieInf=LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
	    // The row count comes from the same list object the caller passed in, so rows follow
	    // changes to that list.
	    return movies.size();
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	   return 0;
	}

	//map to movie layout
	public View getView(int position, View convertView, ViewGroup parent) {
	  //map to movie layout
	  LinearLayout movieLay = (LinearLayout)movieInf.inflate
	     (R.layout.movie, parent, false);
	  //get title view
	  TextView movieView = (TextView)movieLay.findViewById(R.id.movie_title);
	  //get movie using position
	  Movie currMovie = movies.get(position);
	  //get title string
	  movieView.setText(currMovie.getTitle());
	
	  //set position as tag
	  movieLay.setTag(position);
	  // The row's position is stored as its tag, so code that gets the row view back can find
	  // which Movie it shows.
	  return movieLay;
	}

}
