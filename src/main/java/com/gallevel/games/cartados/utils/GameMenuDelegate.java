/*
 * Single-method callback that passes a chosen GameModel to its implementer.
 */
package com.gallevel.games.cartados.utils;

import com.gallevel.games.cartados.models.GameModel;

public interface GameMenuDelegate {
	public void gameMenuClicked(GameModel game);
}
