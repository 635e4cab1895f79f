package com.telnenix.android.school.model;

/**
 * A message of the favourites box; its id is the id of the favourite.
 */
public class FavoriteSms extends Sms {
	private static final long serialVersionUID = 1L;
}
