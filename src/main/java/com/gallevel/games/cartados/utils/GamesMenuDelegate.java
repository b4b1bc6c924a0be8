/*
 * Callbacks for choosing a GameModel and for a delete action with no arguments.
 */
package com.gallevel.games.cartados.utils;

import com.gallevel.games.cartados.models.GameModel;

public interface GamesMenuDelegate {
	
	public void gameMenuClicked(GameModel game);
	
	public void deleteGameMenuClicked();

}
