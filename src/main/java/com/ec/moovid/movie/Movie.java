package com.ec.moovid.movie;

public class Movie {

	//movie id
	private long id;
	//movie title
	private String title;
	
	/**
	 * Holds one movie's id and title, stored as passed without any checks.
	 */
	public Movie(long movieID, String movieTitle){
		id=movieID;
		title=movieTitle;
	}
	
	//get ID
	public long getID(){return id;}
	//get title
	public String getTitle(){return title;}
}
