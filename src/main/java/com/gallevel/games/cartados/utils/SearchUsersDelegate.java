package com.gallevel.games.cartados.utils;

/**
 * Callback from a user list button, carrying the row position and a button code.
 */
public interface SearchUsersDelegate {
	
	public void clickedButtonUser(int position, int button);

}
