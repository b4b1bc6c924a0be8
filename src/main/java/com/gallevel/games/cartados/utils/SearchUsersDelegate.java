package com.gallevel.games.cartados.utils;

/**
 * Callback from a user list button, carrying a method code and the row position.
 */
public interface SearchUsersDelegate {
	
	public void clickedButtonUser(int method, int position);

}
